#!/usr/bin/env python3
"""Flatten an Android (Gradle-published) dependency graph into an explicit Maven list.

Why: Gradle-published POMs reference AARs without <type>aar</type> (Maven then looks for a
.jar that does not exist), carry exact ranges like [1.7.0] that Maven cannot reconcile, and
Maven's nearest-wins picks old versions where Gradle picks the highest.  This script walks
the POMs with Gradle semantics (highest requested version wins, POM <dependencyManagement>
entries act as constraints, compile+runtime scopes, optional/test/provided skipped, KMP root
modules replaced by their -android variant) and writes every node as a direct dependency
with the right <type> and a *:* exclusion, between the BEGIN/END markers in pom.xml.

Usage: tools/flatten_deps.py tools/deps.in pom.xml
deps.in lines:  group:artifact:version [compile|test]    (# comments allowed)
                !group:artifact:version   forces that version wherever it appears
Only the POM files are needed; missing ones are fetched with `mvn dependency:get`.
"""
import os, re, subprocess, sys
import xml.etree.ElementTree as ET

M2 = os.path.expanduser(os.environ.get('M2_REPO', '~/.m2/repository'))
NS = '{http://maven.apache.org/POM/4.0.0}'

QUAL = {'alpha': 0, 'a': 0, 'beta': 1, 'b': 1, 'milestone': 2, 'm': 2, 'rc': 3, 'cr': 3, 'snapshot': 4,
        'ga': 9, 'final': 9, 'release': 9}
def vkey(v):
    """Maven-like ordering: 1.1.0-beta02 < 1.1.0 < 1.1.1."""
    out = []
    for tok in re.findall(r'\d+|[A-Za-z]+', v):
        if tok.isdigit(): out.append((2, int(tok), ''))
        else:
            r = QUAL.get(tok.lower())
            out.append((1, r, '') if r is not None and r < 9 else (1, 5, tok.lower()) if r is None else (2, 0, ''))
    return out + [(2, 0, '')] * (12 - len(out))

def pom_path(g, a, v):
    return os.path.join(M2, g.replace('.', '/'), a, v, '%s-%s.pom' % (a, v))

def fetch_pom(g, a, v):
    p = pom_path(g, a, v)
    if not os.path.exists(p):
        subprocess.run(['mvn', '-B', '-q', 'org.apache.maven.plugins:maven-dependency-plugin:3.8.1:get',
                        '-Dtransitive=false', '-Dartifact=%s:%s:%s:pom' % (g, a, v)],
                       stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)
    if not os.path.exists(p):
        MISSING.add('%s:%s:%s' % (g, a, v))
        return None
    return p

MISSING = set()

_cache = {}
def read_pom(g, a, v):
    key = (g, a, v)
    if key in _cache: return _cache[key]
    path = fetch_pom(g, a, v)
    if path is None:
        _cache[key] = dict(packaging='missing', deps=[], props={}, managed={}, constraints=[])
        return _cache[key]
    root = ET.parse(path).getroot()
    def t(el, name):
        x = el.find(NS + name)
        return x.text.strip() if x is not None and x.text else None
    props = {'project.version': v, 'project.groupId': g, 'version': v, 'pom.version': v}
    parent = root.find(NS + 'parent')
    parent_info = None
    if parent is not None:
        pg, pa, pv = t(parent, 'groupId'), t(parent, 'artifactId'), t(parent, 'version')
        parent_info = read_pom(pg, pa, pv)
        props.update(parent_info['props'])
        props['project.parent.version'] = pv
        props['project.version'] = v
    pe = root.find(NS + 'properties')
    if pe is not None:
        for c in pe:
            props[c.tag.replace(NS, '')] = (c.text or '').strip()
    def sub(s):
        if s is None: return None
        for _ in range(5):
            s2 = re.sub(r'\$\{([^}]+)\}', lambda m: props.get(m.group(1), m.group(0)), s)
            if s2 == s: break
            s = s2
        return s
    def deps_of(container):
        out = []
        if container is None: return out
        de = container.find(NS + 'dependencies')
        if de is None: return out
        for d in de.findall(NS + 'dependency'):
            out.append(dict(g=sub(t(d, 'groupId')), a=sub(t(d, 'artifactId')), v=sub(t(d, 'version')),
                            type=t(d, 'type') or 'jar', scope=t(d, 'scope') or 'compile',
                            optional=(t(d, 'optional') == 'true')))
        return out
    mgmt = deps_of(root.find(NS + 'dependencyManagement'))
    managed = dict(parent_info['managed']) if parent_info else {}
    for m in mgmt:
        if m['type'] == 'pom' and m['scope'] == 'import':      # BOM import
            if m['v']:
                for k, bv in read_pom(m['g'], m['a'], m['v'])['managed'].items():
                    managed.setdefault(k, bv)
            continue
        if m['v']: managed[(m['g'], m['a'])] = m['v']
    deps = deps_of(root)
    for d in deps:
        if not d['v']: d['v'] = managed.get((d['g'], d['a']))
        if not d['v'] and d['scope'] in ('compile', 'runtime') and not d['optional']:
            print('warning: no version for %s:%s in %s:%s:%s' % (d['g'], d['a'], g, a, v), file=sys.stderr)
    info = dict(packaging=t(root, 'packaging') or 'jar', deps=deps, props=props, managed=managed,
                constraints=[m for m in mgmt if m['type'] != 'pom' and m['v']])
    _cache[key] = info
    return info

def clean_version(v):
    # exact ranges like [1.7.0] or [1.7.0,1.7.0]; open ranges take the lower bound
    v = v.strip()
    if v[0] in '[(':
        v = v.strip('[]()').split(',')[0].strip()
    return v

def is_kmp_root(g, a, v, info):
    return any(d['g'] == g and d['a'] == a + '-android' for d in info['deps'])

def main(depsfile, pomfile):
    roots = []
    pins = {}
    for line in open(depsfile):
        line = line.split('#')[0].strip()
        if not line: continue
        if line.startswith('!'):             # !g:a:v  forces a version
            g, a, v = line[1:].strip().split(':')[:3]
            pins[(g, a)] = v
            continue
        parts = line.split()
        c = parts[0].split(':')
        scope = parts[1] if len(parts) > 1 else 'compile'
        roots.append((c[0], c[1], c[2], scope))
    selected = {}            # (g,a) -> version
    for g, a, v, s in roots:
        if (g, a) not in selected or vkey(v) > vkey(selected[(g, a)]): selected[(g, a)] = v
    for it in range(50):
        requested = dict(selected)
        reach = {}           # (g,a) -> scope ('compile' wins over 'test')
        constraints = {}
        stack = [((g, a), s) for g, a, v, s in roots]
        while stack:
            ga, s = stack.pop()
            if ga in reach and (reach[ga] == 'compile' or s == 'test'): continue
            reach[ga] = s if reach.get(ga) != 'compile' else 'compile'
            info = read_pom(ga[0], ga[1], selected.get(ga) or requested[ga])
            for c in info['constraints']:
                cga = (c['g'], c['a'])
                cv = clean_version(c['v'])
                if cga not in constraints or vkey(cv) > vkey(constraints[cga]): constraints[cga] = cv
            for d in info['deps']:
                if d['optional'] or d['scope'] not in ('compile', 'runtime'): continue
                if d['type'] == 'pom' or not d['v']: continue
                dga = (d['g'], d['a'])
                dv = clean_version(d['v'])
                if dga not in requested or vkey(dv) > vkey(requested[dga]): requested[dga] = dv
                stack.append((dga, s))
        for ga, cv in constraints.items():
            for t in (ga, (ga[0], ga[1] + '-android')):      # a constraint on a KMP root binds its -android too
                if t in requested and vkey(cv) > vkey(requested[t]): requested[t] = cv
        requested.update({ga: v for ga, v in pins.items() if ga in requested})
        if requested == selected:
            break
        selected = requested
    else:
        raise SystemExit('no fixpoint')
    lines = []
    for ga in sorted(reach):
        g, a = ga; v = selected[ga]
        info = read_pom(g, a, v)
        if info['packaging'] in ('pom', 'missing'): continue
        if is_kmp_root(g, a, v, info): continue        # classes live in <a>-android
        typ = 'aar' if info['packaging'] == 'aar' else 'jar'
        scope = '' if reach[ga] == 'compile' else '<scope>test</scope>'
        lines.append('    <dependency><groupId>%s</groupId><artifactId>%s</artifactId><version>%s</version>%s%s'
                     '<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>'
                     % (g, a, v, '<type>aar</type>' if typ == 'aar' else '', scope))
    missing = ['%s:%s:%s' % (ga[0], ga[1], selected[ga]) for ga in sorted(reach)
               if read_pom(ga[0], ga[1], selected[ga])['packaging'] == 'missing']
    if missing:
        print('NOT SERVED (left out; pin another version with !g:a:v or drop what needs it):', file=sys.stderr)
        for m in missing:
            users = ['%s:%s:%s' % (ga[0], ga[1], selected[ga]) for ga in sorted(reach)
                     if any('%s:%s' % (d['g'], d['a']) == m.rsplit(':', 1)[0] for d in read_pom(ga[0], ga[1], selected[ga])['deps'])]
            print('  %s   needed by %s' % (m, ', '.join(users)), file=sys.stderr)
    pom = open(pomfile).read()
    begin, end = '<!-- BEGIN FLAT DEPS (tools/flatten_deps.py) -->', '<!-- END FLAT DEPS -->'
    i, j = pom.index(begin) + len(begin), pom.index(end)
    pom = pom[:i] + '\n' + '\n'.join(lines) + '\n    ' + pom[j:]
    open(pomfile, 'w').write(pom)
    print('%d dependencies written (%d aar)' % (len(lines), sum('<type>aar' in l for l in lines)))

if __name__ == '__main__':
    main(sys.argv[1], sys.argv[2])
