package unnamed;

import com.google.gson.JsonObject;

import android.os.Bundle;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class TypedMap extends HashMap<String, Object> {
	private static final long serialVersionUID = 0L;

	@SuppressWarnings("unchecked")
	public static TypedMap fromMap(HashMap<String, Object> map) {
		TypedMap m = new TypedMap(map);
		m.removeNullPlaceholders();
		return m;
	}

	public TypedMap() {
		super();
	}

	public TypedMap(Map<String, Object> copyIn) {
		super(copyIn);
	}

	public String getString(String key) {
		String ret = null;
		Object value = super.get(key);
		// Values of any other type yield null rather than a conversion.
		if (value != null && value instanceof String) {
			ret = (String) value;
		}
		return ret;
	}

	/**
	 * Lookup order is this map, then bundle1, then bundle2; the first non-null string wins.
	 */
	public String getStringWithBundles(String key, Bundle bundle1, Bundle bundle2) {
		String ret = getString(key);
		if (ret == null && bundle1 != null) {
			ret = bundle1.getString(key);
		}
		if (ret == null && bundle2 != null) {
			ret = bundle2.getString(key);
		}
		return ret;
	}

	public Integer getInteger(String key) {
		Integer ret = null;
		Object value = super.get(key);
		if (value != null) {
			if (value instanceof Number) {
				Number num = (Number) value;
				// Converts with intValue, so 3.9 gives 3 and large longs wrap around.
				ret = num.intValue();
			} else if (value instanceof String) {
				try {
					// Strings must be whole numbers: "12" gives 12, while "12.5" or "abc" give
					// null.
					ret = Integer.valueOf((String) value);
				} catch (NumberFormatException e) {
					// do nothing - just return null
				}
			}
		}
		return ret;
	}

	public int getInt(String key, int defaultValue) {
		Integer value = getInteger(key);
		// The default is used both for a missing key and for a value that cannot be converted.
		int ret = value != null ? value.intValue() : defaultValue;
		return ret;
	}

	public Long getLong(String key) {
		Long ret = null;
		Object value = super.get(key);
		if (value != null) {
			if (value instanceof Number) {
				Number num = (Number) value;
				ret = num.longValue();
			} else if (value instanceof String) {
				try {
					// Strings parse as whole numbers only, so "7.0" gives null.
					ret = Long.valueOf((String) value);
				} catch (NumberFormatException e) {
					// do nothing - just return null
				}
			}
		}
		return ret;
	}

	public Double getDouble(String key) {
		Double ret = null;
		Object value = super.get(key);
		if (value != null) {
			if (value instanceof Number) {
				Number num = (Number) value;
				ret = num.doubleValue();
			} else if (value instanceof String) {
				try {
					// Accepts any string Double.valueOf parses, for example "1e3" gives 1000.0.
					ret = Double.valueOf((String) value);
				} catch (NumberFormatException e) {
					// do nothing - just return null
				}
			}
		}
		return ret;
	}

	public Float getFloat(String key) {
		Float ret = null;
		Object value = super.get(key);
		if (value != null) {
			if (value instanceof Number) {
				Number num = (Number) value;
				ret = num.floatValue();
			} else if (value instanceof String) {
				try {
					ret = Float.valueOf((String) value);
				} catch (NumberFormatException e) {
					// do nothing - just return null
				}
			}
		}
		return ret;
	}

	public Boolean getBoolean(String key) {
		Boolean ret = null;
		Object value = super.get(key);
		if (value != null) {
			if (value instanceof Boolean) {
				ret = ((Boolean)value).booleanValue();
			} else if (value instanceof Integer) {
				ret = ((Integer)value).intValue() == 1;
			} else if (value instanceof String) {
				// Case-insensitive, so "YES" and "True" are true; every other string, including
				// "no" and "", is false.
				String str = ((String) value).toLowerCase(Locale.US);
				if (str.equals("true") || str.equals("yes")|| str.equals("1")) {
					ret = true;
				} else {
					ret = false;
				}
			}		
		}
		return ret;
	}

	public boolean getBool(String key, boolean defaultValue) {
		Boolean value = getBoolean(key);
		boolean ret = value != null ? value.booleanValue() : defaultValue;
		return ret;
	}

	public boolean getBoolWithBundles(String key, boolean defaultValue, Bundle bundle1, Bundle bundle2) {
		Boolean value = getBoolean(key);
		if (value == null && bundle1 != null) {
			value = bundle1.getBoolean(key);
		}
		if (value == null && bundle2 != null) {
			value = bundle2.getBoolean(key);
		}
		boolean ret = value != null ? value.booleanValue() : defaultValue;
		return ret;
	}

	@SuppressWarnings("unchecked")
	public TypedMap getMap(String key) {
		TypedMap ret = null;
		Object value = super.get(key);
		if (value != null && value instanceof Map) {
			// A copy of the nested map, so edits to the returned TypedMap do not change the value
			// stored here.
			ret = new TypedMap((Map<String, Object>)value);
		}
		return ret;
	}

	public List<?> getList(String key) {
		List<?> ret = null;
		Object value = super.get(key);
		if (value != null && value instanceof List) {
			ret = (List<?>) value;
		}
		return ret;
	}

	@SuppressWarnings("unchecked")
	public List<String> getStringList(String key) {
		List<String> ret = null;
		Object value = super.get(key);
		if (value != null && value instanceof List) {
			// The cast does not check elements, so a non-string element only fails when it is used
			// as a String.
			ret = (List<String>) value;
		}
		return ret;
	}

	@SuppressWarnings("unchecked")
	public JsonObject getData(String key) {
		JsonObject ret = null;
		Object value = super.get(key);
		if (value != null && value instanceof Map) {
			ret = JsonUtils.toJsonObject((Map) value);
		}
		return ret;
	}

	public JsonObject toData() {
		return JsonUtils.toJsonObject(this);
	}

	@Override
	public String toString() {
		JsonObject data = toData();
		// Returns null when the map cannot be converted to JSON.
		if (data != null) {
			return data.toString();
		}
		return null;
	}

	// exclude entries that have a value of -999
	private void removeNullPlaceholders() {
		// values() is a live view, so removing from it removes whole entries; each remove drops
		// one match, so the loops run until none is left.
		Collection<Object> values = values();
		while(values.remove(Integer.valueOf(-999)));
		while(values.remove("-999"));
	}

	public Set<String> keySetCopy() {
		// A copy, so callers may change this map while iterating the returned set.
		Set<String> src = keySet();
		return new HashSet<String>(src);
	}

	/**
	 * Copies entries one by one, so keys already here are overwritten by the other map's values.
	 */
	public void putAll(TypedMap other) {
		for (String key : other.keySet()) {
			Object value = other.get(key);
			put(key, value);
		}
	}
}
