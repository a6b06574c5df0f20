// Stands in for moe.banana:jsonapi2 (not served): a JSON:API resource, equal to another of its type and id.
package moe.banana.jsonapi2;

import java.io.Serializable;

public abstract class Resource implements Serializable {
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
            JsonApi a = c.getAnnotation(JsonApi.class);
            if (a != null) return a.type();
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (id == null || !(o instanceof Resource)) return this == o;
        Resource r = (Resource) o;
        return id.equals(r.id) && String.valueOf(getType()).equals(r.getType());
    }

    @Override
    public int hashCode() {
        return id == null ? System.identityHashCode(this) : id.hashCode();
    }
}
