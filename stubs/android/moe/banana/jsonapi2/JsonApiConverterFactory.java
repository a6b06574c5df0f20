// Stands in for moe.banana:jsonapi2 (not served): reads and writes JSON:API documents for Retrofit, over Gson.
package moe.banana.jsonapi2;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Attributes are the fields of a resource class; a field holding a resource, an interface or a list of
 * them is a relationship, resolved from the document's data and included resources by type and id.
 * Written documents include the related resources that have no id yet, named by a local id ("lid").
 */
public final class JsonApiConverterFactory extends Converter.Factory {
    private static final MediaType MEDIA_TYPE = MediaType.parse("application/vnd.api+json");
    private final Map<String, Class<?>> types = new HashMap<>();
    /**
     * Attributes are mapped with Gson here, so Gson's field naming and annotations apply; the
     * library maps them with Moshi.
     */
    private final Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return f.getDeclaringClass() == Resource.class || isRelationship(f.getDeclaredType());
        }

        @Override
        public boolean shouldSkipClass(Class<?> c) {
            return false;
        }
    }).create();

    private JsonApiConverterFactory() {
    }

    /**
     * Resource types are registered by passing their annotated classes here. The library's factory
     * is instead created from a Moshi instance set up with those resource types.
     */
    public static JsonApiConverterFactory create(Class<?>... resourceClasses) {
        JsonApiConverterFactory factory = new JsonApiConverterFactory();
        for (Class<?> c : resourceClasses) factory.types.put(c.getAnnotation(JsonApi.class).type(), c);
        return factory;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return isDocument(type) ? body -> read(body.string(), type) : null;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        return isDocument(type) ? value -> RequestBody.create(MEDIA_TYPE, write(value)) : null;
    }

    private static Class<?> raw(Type type) {
        return type instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) type).getRawType()
                : type instanceof Class ? (Class<?>) type : Object.class;
    }

    private static Class<?> element(Type type) {
        if (type instanceof Class && ((Class<?>) type).isArray()) return ((Class<?>) type).getComponentType();
        if (type instanceof ParameterizedType) return raw(((ParameterizedType) type).getActualTypeArguments()[0]);
        return raw(type);
    }

    private static boolean isDocument(Type type) {
        Class<?> c = raw(type);
        return Resource.class.isAssignableFrom(c) || ArrayDocument.class.isAssignableFrom(c)
                || ((c.isArray() || List.class == c) && Resource.class.isAssignableFrom(element(type)));
    }

    private static boolean isRelationship(Type type) {
        Class<?> c = List.class.isAssignableFrom(raw(type)) ? element(type) : raw(type);
        return Resource.class.isAssignableFrom(c) || (c.isInterface() && !c.getName().startsWith("java."));
    }

    private static Field field(Class<?> c, String name) {
        for (; c != null && c != Resource.class; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
            }
        }
        return null;
    }

    private static String key(JsonObject o) {
        return o.get("type").getAsString() + ":" + (o.has("id") ? o.get("id").getAsString() : "~" + o.get("lid").getAsString());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    Object read(String json, Type type) {
        JsonObject doc = JsonParser.parseString(json).getAsJsonObject();
        Map<String, JsonObject> index = new HashMap<>();
        Map<String, Resource> built = new HashMap<>();
        // Only data and included are read here. The document's meta, links and errors members are
        // dropped, while the library's Document keeps them.
        JsonElement data = doc.get("data");
        JsonArray included = doc.has("included") ? doc.getAsJsonArray("included") : new JsonArray();
        for (JsonElement e : included) index.put(key(e.getAsJsonObject()), e.getAsJsonObject());
        if (data == null || data.isJsonNull()) return null;
        if (data.isJsonObject()) {
            index.put(key(data.getAsJsonObject()), data.getAsJsonObject());
            return build(data.getAsJsonObject(), index, built);
        }
        for (JsonElement e : data.getAsJsonArray()) index.put(key(e.getAsJsonObject()), e.getAsJsonObject());
        List list = ArrayDocument.class.isAssignableFrom(raw(type)) ? new ArrayDocument() : new ArrayList();
        for (JsonElement e : data.getAsJsonArray()) {
            Resource r = build(e.getAsJsonObject(), index, built);
            if (r != null) list.add(r);
        }
        if (list instanceof ArrayDocument) {
            for (JsonElement e : included) {
                Resource r = build(e.getAsJsonObject(), index, built);
                if (r != null) ((ArrayDocument) list).getIncluded().add(r);
            }
        }
        return raw(type).isArray() ? list.toArray((Object[]) Array.newInstance(element(type), 0)) : list;
    }

    @SuppressWarnings("unchecked")
    private Resource build(JsonObject o, Map<String, JsonObject> index, Map<String, Resource> built) {
        String key = key(o);
        if (built.containsKey(key)) return built.get(key);
        JsonObject full = index.containsKey(key) ? index.get(key) : o;
        Class<?> c = types.get(full.get("type").getAsString());
        if (c == null) return null;
        Resource r = (Resource) gson.fromJson(full.has("attributes") ? full.get("attributes") : new JsonObject(), c);
        if (full.has("id")) r.setId(full.get("id").getAsString());
        built.put(key, r);
        if (!full.has("relationships")) return r;
        // Relationships are resolved straight into plain fields here. The library holds them in
        // HasOne and HasMany fields of identifiers, which are looked up in the document on demand.
        for (Map.Entry<String, JsonElement> rel : full.getAsJsonObject("relationships").entrySet()) {
            Field f = field(c, rel.getKey());
            JsonElement d = rel.getValue().getAsJsonObject().get("data");
            if (f == null || d == null || d.isJsonNull()) continue;
            try {
                if (d.isJsonArray()) {
                    List<Object> list = new ArrayList<>();
                    for (JsonElement e : d.getAsJsonArray()) {
                        Resource item = build(e.getAsJsonObject(), index, built);
                        if (item != null) list.add(item);
                    }
                    f.set(r, list);
                } else {
                    f.set(r, build(d.getAsJsonObject(), index, built));
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return r;
    }

    String write(Object value) {
        Map<Resource, String> lids = new IdentityHashMap<>();
        List<Resource> pending = new ArrayList<>();
        JsonObject doc = new JsonObject();
        if (value instanceof Resource) {
            lids.put((Resource) value, "0");
            doc.add("data", resourceObject((Resource) value, lids, pending));
        } else {
            Collection<?> items = value instanceof Collection ? (Collection<?>) value : java.util.Arrays.asList((Object[]) value);
            for (Object item : items) lids.put((Resource) item, String.valueOf(lids.size()));
            JsonArray data = new JsonArray();
            for (Object item : items) data.add(resourceObject((Resource) item, lids, pending));
            doc.add("data", data);
        }
        JsonArray included = new JsonArray();
        for (int i = 0; i < pending.size(); i++) included.add(resourceObject(pending.get(i), lids, pending));
        if (included.size() > 0) doc.add("included", included);
        return gson.toJson(doc);
    }

    private JsonObject resourceObject(Resource r, Map<Resource, String> lids, List<Resource> pending) {
        JsonObject o = identifier(r, lids, pending);
        o.add("attributes", gson.toJsonTree(r));
        JsonObject relationships = new JsonObject();
        for (Class<?> c = r.getClass(); c != Resource.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || !isRelationship(f.getGenericType())) continue;
                f.setAccessible(true);
                Object v;
                try {
                    v = f.get(r);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
                if (v == null) continue;
                JsonObject rel = new JsonObject();
                if (v instanceof List) {
                    JsonArray ids = new JsonArray();
                    for (Object item : (List<?>) v) ids.add(identifier((Resource) item, lids, pending));
                    rel.add("data", ids);
                } else {
                    rel.add("data", identifier((Resource) v, lids, pending));
                }
                relationships.add(f.getName(), rel);
            }
        }
        if (relationships.size() > 0) o.add("relationships", relationships);
        return o;
    }

    private static JsonObject identifier(Resource r, Map<Resource, String> lids, List<Resource> pending) {
        if (r.getId() == null && !lids.containsKey(r)) {
            lids.put(r, String.valueOf(lids.size()));
            pending.add(r);
        }
        JsonObject o = new JsonObject();
        o.addProperty("type", r.getType());
        if (r.getId() != null) o.addProperty("id", r.getId());
        else o.addProperty("lid", lids.get(r));
        return o;
    }
}
