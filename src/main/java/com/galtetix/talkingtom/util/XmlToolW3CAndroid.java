package com.galtetix.talkingtom.util;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Maps XML to beans and back through the W3C DOM and reflection. A bean's element holds one child
 * element per field, named after the field; a list field's element holds one child per entry,
 * named after the entry's class when written and read whatever its name. mapping, for the classes
 * it names, gives the fields to read or write, in order; null takes every field.
 */
public class XmlToolW3CAndroid {
	private static XmlToolW3CAndroid instance = new XmlToolW3CAndroid();

	private XmlToolW3CAndroid() {
	}

	public static XmlToolW3CAndroid getInstance() {
		return instance;
	}

	/**
	 * Null when the file can't be read or parsed.
	 */
	public Object toBean(String path, Class<?> clz, Map<Class<?>, List<String>> mapping) {
		try {
			return toBean(new FileInputStream(path), clz, mapping);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Closes the stream. Null when it can't be parsed into clz.
	 */
	public Object toBean(InputStream is, Class<?> clz, Map<Class<?>, List<String>> mapping) {
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is).getDocumentElement();
			return toValue(root, clz, clz, mapping);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private Object toValue(Element element, Class<?> clz, Type type, Map<Class<?>, List<String>> mapping) throws Exception {
		if (List.class.isAssignableFrom(clz)) {
			Type itemType = ((ParameterizedType) type).getActualTypeArguments()[0];
			List<Object> list = new ArrayList<Object>();
			for (Element child : children(element)) {
				list.add(toValue(child, (Class<?>) itemType, itemType, mapping));
			}
			return list;
		}
		String text = element.getTextContent().trim();
		if (clz == String.class) {
			return text;
		} else if (clz == int.class || clz == Integer.class) {
			return Integer.valueOf(text);
		} else if (clz == long.class || clz == Long.class) {
			return Long.valueOf(text);
		} else if (clz == float.class || clz == Float.class) {
			return Float.valueOf(text);
		} else if (clz == boolean.class || clz == Boolean.class) {
			return Boolean.valueOf(text);
		}
		Constructor<?> constructor = clz.getDeclaredConstructor();
		constructor.setAccessible(true);
		Object bean = constructor.newInstance();
		Map<String, Field> fields = getFields(clz, mapping);
		for (Element child : children(element)) {
			Field field = fields.get(child.getTagName());
			if (field != null) {
				field.set(bean, toValue(child, field.getType(), field.getGenericType(), mapping));
			}
		}
		return bean;
	}

	private List<Element> children(Element element) {
		List<Element> children = new ArrayList<Element>();
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				children.add((Element) node);
			}
		}
		return children;
	}

	private Map<String, Field> getFields(Class<?> clz, Map<Class<?>, List<String>> mapping) {
		Map<String, Field> fields = new LinkedHashMap<String, Field>();
		for (Class<?> c = clz; c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
					field.setAccessible(true);
					fields.put(field.getName(), field);
				}
			}
		}
		List<String> names = mapping == null ? null : mapping.get(clz);
		if (names == null) {
			return fields;
		}
		Map<String, Field> chosen = new LinkedHashMap<String, Field>();
		for (String name : names) {
			chosen.put(name, fields.get(name));
		}
		return chosen;
	}

	public String toXml(Object bean) {
		return toXml(bean, null);
	}

	/**
	 * Writes no declaration and no white space; a null field is left out, and an empty list is
	 * written as an open and a close tag.
	 */
	public String toXml(Object bean, Map<Class<?>, List<String>> mapping) {
		StringBuilder sb = new StringBuilder();
		try {
			append(sb, bean.getClass().getSimpleName(), bean, mapping);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	private void append(StringBuilder sb, String name, Object value, Map<Class<?>, List<String>> mapping) throws IllegalAccessException {
		sb.append('<').append(name).append('>');
		if (value instanceof List) {
			for (Object item : (List<?>) value) {
				append(sb, item.getClass().getSimpleName(), item, mapping);
			}
		} else if (value instanceof String || value instanceof Number || value instanceof Boolean) {
			sb.append(value.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
		} else {
			for (Field field : getFields(value.getClass(), mapping).values()) {
				Object fieldValue = field.get(value);
				if (fieldValue != null) {
					append(sb, field.getName(), fieldValue, mapping);
				}
			}
		}
		sb.append("</").append(name).append('>');
	}
}
