/*
 * Builds model beans from the server's JSON replies, and builds the "fields" request parameter
 * that asks for those same fields; both work by reflection over public fields that are not static
 * or transient. getBeanListFromJson hands the "data" array to toList, which calls toBean once per
 * object. toBean fills plain fields directly and goes back through toList for relation fields,
 * with modelClass deciding which kind a field is. Fields of any other type are skipped, and a
 * reflection failure comes out as a RuntimeException.
 */
package com.elnoren.fanya.common.model;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Maps the MOOC server's JSON onto a model class by its public fields.
 * <p>
 * A reply holds its beans in {"data":[...]}. Plain fields (String, int, long, boolean) take the
 * value of the key of the same name. A field of a model type, or a List of one, takes a relation:
 * either {"data":[...]} or a plain array, under the field's name or else under the model's
 * lower-case class name (so Course.chapterList reads "knowledge").
 */
public class Gear<T> {
	private Class<T> clazz;

	public Gear(Class<T> clazz) {
		this.clazz = clazz;
	}

	/**
	 * The "fields" parameter naming the plain fields of T.
	 */
	public String getBaseUrlParms() {
		return getBaseUrlParms(false);
	}

	/**
	 * The "fields" parameter; with relations, each relation adds "name.fields(...)" with the plain
	 * fields of its model.
	 */
	public String getBaseUrlParms(boolean withRelations) {
		StringBuilder sb = new StringBuilder();
		for (Field field : beanFields(clazz)) {
			Class<?> model = modelClass(field);
			String part = null;
			if (model == null) {
				part = field.getName();
			} else if (withRelations) {
				// A relation lists only its model's plain fields, so nesting stops at one level;
				// for example, Course.clazzList gives clazz.fields(id), because id is Clazz's only
				// plain field.
				part = relationName(field, model) + ".fields(" + new Gear(model).getBaseUrlParms(false) + ")";
			}
			if (part != null) {
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append(part);
			}
		}
		return sb.toString();
	}

	/**
	 * The beans of {"data":[...]}, or null when there is no data array.
	 */
	public ArrayList<T> getBeanListFromJson(JSONObject json) {
		if (json == null) {
			return null;
		}
		return toList(clazz, json.optJSONArray("data"));
	}

	/**
	 * The first bean of {"data":[...]}, or null when there is none.
	 */
	public T getBeanFromJson(JSONObject json) {
		ArrayList<T> list = getBeanListFromJson(json);
		if (list == null || list.isEmpty()) {
			return null;
		}
		return list.get(0);
	}

	private static <E> ArrayList<E> toList(Class<E> type, JSONArray array) {
		if (array == null) {
			return null;
		}
		ArrayList<E> list = new ArrayList<E>();
		for (int i = 0; i < array.length(); i++) {
			// Elements that are not objects, such as nulls or numbers, are skipped, so the list
			// can be shorter than the array.
			JSONObject item = array.optJSONObject(i);
			if (item != null) {
				list.add(toBean(type, item));
			}
		}
		return list;
	}

	private static <E> E toBean(Class<E> type, JSONObject json) {
		try {
			// Needs a no-argument constructor the reflection can reach; otherwise the exception is
			// wrapped below.
			E bean = type.newInstance();
			for (Field field : beanFields(type)) {
				Class<?> model = modelClass(field);
				Class<?> ft = field.getType();
				if (model != null) {
					// A missing or unreadable relation leaves the field at its default rather than
					// clearing it.
					JSONArray array = relation(json, field, model);
					if (array == null) {
						continue;
					}
					ArrayList<?> list = toList(model, array);
					// A List field takes the whole list, which may be empty; a single-model field
					// takes the first element and stays unset when the array is empty.
					if (List.class.isAssignableFrom(ft)) {
						field.set(bean, list);
					} else if (!list.isEmpty()) {
						field.set(bean, list.get(0));
					}
				} else if (json.has(field.getName()) && !json.isNull(field.getName())) {
					String key = field.getName();
					if (ft == String.class) {
						// optString turns numbers and booleans into text, and optInt parses
						// numeric strings, giving 0 when it cannot.
						field.set(bean, json.optString(key));
					} else if (ft == int.class) {
						field.setInt(bean, json.optInt(key));
					} else if (ft == long.class) {
						field.setLong(bean, json.optLong(key));
					} else if (ft == boolean.class) {
						field.setBoolean(bean, json.optBoolean(key));
					}
				}
			}
			return bean;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static JSONArray relation(JSONObject json, Field field, Class<?> model) {
		// The field's own name wins whenever that key exists, even when its value is neither an
		// array nor an object, and the relation is then skipped; Course.chapterList has no such
		// key, so "knowledge" is read.
		String key = json.has(field.getName()) ? field.getName() : model.getSimpleName().toLowerCase();
		Object value = json.opt(key);
		if (value instanceof JSONArray) {
			return (JSONArray) value;
		} else if (value instanceof JSONObject) {
			// A wrapped relation such as {"knowledge":{"data":[...]}} is unwrapped the same way as
			// a top-level reply.
			return ((JSONObject) value).optJSONArray("data");
		}
		return null;
	}

	private static String relationName(Field field, Class<?> model) {
		// List relations are requested under the lower-case class name, the same key relation
		// falls back to; single-model relations use the field name, which relation tries first.
		if (List.class.isAssignableFrom(field.getType())) {
			return model.getSimpleName().toLowerCase();
		}
		return field.getName();
	}

	private static ArrayList<Field> beanFields(Class<?> type) {
		ArrayList<Field> fields = new ArrayList<Field>();
		for (Field field : type.getFields()) {
			int mod = field.getModifiers();
			// getFields already limits this to public fields, inherited ones included, so private
			// state such as Knowledge.showStatus is never mapped.
			if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod)) {
				fields.add(field);
			}
		}
		return fields;
	}

	/**
	 * The model class a field refers to (itself or its List element), or null for a plain field.
	 */
	private static Class<?> modelClass(Field field) {
		Class<?> ft = field.getType();
		if (List.class.isAssignableFrom(ft)) {
			Type generic = field.getGenericType();
			if (generic instanceof ParameterizedType) {
				// Takes the first type argument, for example Knowledge for List<Knowledge>; a raw
				// List gives null, so it is treated as a plain field and matches none of the plain
				// types.
				return (Class<?>) ((ParameterizedType) generic).getActualTypeArguments()[0];
			}
			return null;
		}
		// Any other type declared in this model package counts as a model; String and the
		// primitives do not, since their package differs or is null.
		if (ft.getPackage() == Gear.class.getPackage()) {
			return ft;
		}
		return null;
	}
}
