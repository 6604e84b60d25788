/*
 * Base for the server models in this package. A JSON object holds the fields: typed getters read
 * it with defaults and put writes to it. Nested objects and arrays become subclass instances, made
 * through their public JSONObject constructor, and are cached in mChildren, so callers edit the
 * same instances. toJSON copies those back into the object before it is sent or parcelled, and
 * update drops the cached entries whose keys it replaces.
 */
package com.bribedor.app.pos.api.m2.model;

import android.os.Parcel;

import com.bribedor.app.lib.model.Model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A model read from the server's JSON: fields are the object's keys; nested models and lists are
 * built once and then kept, so changes made to them stay. Equality is identity.
 */
public abstract class POSModel implements Model {
    private final JSONObject mData;
    /**
     * Nested models or lists by key, built on first read or set directly; toJSON writes an entry
     * here over the same key in mData.
     */
    private final Map<String, Object> mChildren = new HashMap<>();

    protected POSModel(JSONObject data) {
        // A null argument gives an empty model, so the getters return defaults instead of failing.
        mData = data == null ? new JSONObject() : data;
    }

    public static <T extends POSModel> T create(Class<T> type, JSONObject data) {
        try {
            // Needs a public constructor taking a JSONObject; a missing one, or one that throws,
            // ends in IllegalStateException.
            return type.getConstructor(JSONObject.class).newInstance(data);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static <T extends POSModel> List<T> createList(Class<T> type, JSONArray array) {
        List<T> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            // A null array gives an empty list; an item that is not an object yields a model over
            // an empty object.
            list.add(create(type, array.optJSONObject(i)));
        }
        return list;
    }

    /**
     * The model as JSON, with its nested models written back.
     */
    public JSONObject toJSON() {
        for (Map.Entry<String, Object> child : mChildren.entrySet()) {
            put(child.getKey(), toJSONValue(child.getValue()));
        }
        // Returns the backing object itself after the write-back, so editing it edits the model.
        return mData;
    }

    private static Object toJSONValue(Object value) {
        if (value instanceof POSModel) {
            return ((POSModel) value).toJSON();
        }
        if (value instanceof List) {
            JSONArray array = new JSONArray();
            for (Object item : (List<?>) value) {
                array.put(toJSONValue(item));
            }
            return array;
        }
        return value;
    }

    /**
     * Takes the keys of a server answer about this model, replacing those it had.
     */
    public void update(JSONObject answer) {
        // An empty answer has null names and changes nothing; keys absent from the answer keep
        // their values.
        JSONArray names = answer.names();
        for (int i = 0; names != null && i < names.length(); i++) {
            String key = names.optString(i);
            // Dropping the cached child makes the next read rebuild it from the new value;
            // otherwise toJSON would write the old child over it.
            mChildren.remove(key);
            put(key, answer.opt(key));
        }
    }

    protected String getString(String key) {
        // Missing keys and JSON null both read as null; other values come back as text, so a
        // number 5 gives "5".
        return mData.isNull(key) ? null : mData.optString(key);
    }

    /**
     * The first and last names joined by a space; a missing or null part counts as empty.
     */
    protected String getFullName() {
        String firstName = getString("firstname");
        String lastName = getString("lastname");
        // A last name L alone gives " L", trimmed to "L"; with both missing the result is empty.
        return ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
    }

    protected float getFloat(String key) {
        // A missing or non-numeric value reads as 0.
        return (float) mData.optDouble(key, 0);
    }

    protected int getInt(String key) {
        return mData.optInt(key);
    }

    protected boolean getBoolean(String key) {
        return mData.optBoolean(key);
    }

    protected void put(String key, Object value) {
        try {
            // Null is stored as JSON null because JSONObject.put drops a key given a Java null; a
            // non-finite number such as a NaN float makes put throw, and that is rethrown with the
            // key as message.
            mData.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(key, e);
        }
    }

    @SuppressWarnings("unchecked")
    protected <T> T getChild(String key, Class<? extends POSModel> type) {
        // A missing or non-object key caches null too, which toJSON then writes back as JSON null.
        if (!mChildren.containsKey(key)) {
            JSONObject data = mData.optJSONObject(key);
            mChildren.put(key, data == null ? null : create(type, data));
        }
        return (T) mChildren.get(key);
    }

    @SuppressWarnings("unchecked")
    protected <T> List<T> getChildren(String key, Class<? extends POSModel> type) {
        // Only a cached List counts, so a missing array is built once, as an empty list.
        if (!(mChildren.get(key) instanceof List)) {
            mChildren.put(key, createList(type, mData.optJSONArray(key)));
        }
        return (List<T>) mChildren.get(key);
    }

    protected void setChild(String key, Object child) {
        mChildren.put(key, child);
    }

    @Override
    public String getID() {
        return getString("id");
    }

    @Override
    public void setID(String id) {
        put("id", id);
    }

    @Override
    public String getDisplayContent() {
        return getString("name");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The class name comes first, then the JSON; CREATOR reads them in that order and rebuilds
        // the same subclass through create.
        dest.writeString(getClass().getName());
        dest.writeString(toJSON().toString());
    }

    public static final Creator<POSModel> CREATOR = new Creator<POSModel>() {
        @Override
        @SuppressWarnings("unchecked")
        public POSModel createFromParcel(Parcel source) {
            try {
                Class<? extends POSModel> type = (Class<? extends POSModel>) Class.forName(source.readString());
                return create(type, new JSONObject(source.readString()));
            } catch (ClassNotFoundException | JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public POSModel[] newArray(int size) {
            return new POSModel[size];
        }
    };
}
