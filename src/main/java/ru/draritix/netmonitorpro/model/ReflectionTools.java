package ru.draritix.netmonitorpro.model;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ReflectionTools {

	private static final String TAG = "ReflectionTools";



	/**
	 * Obtain information about any object method.
	 *
	 * @param object any object
	 * @param superClass false - for public or private method search from current object class<br>
	 *                   or true - for public or private method search from parent object class
	 * @param methName  object method name
	 * @param def default value
	 * @return object method value
	 */
	public static synchronized <T> T executeMethod(Class<T> type, Object object, boolean superClass, String methName, T def) {
		// A lookup failure, a throwing target and a method that returns null all reach
		// castOrDefault as null, so each yields def.
		return castOrDefault(type, def, executeObjectMethod(object, superClass, methName));
	}



	/**
	 * Obtain information about any object method.
	 *
	 * @param object any object
	 * @param superClass false - for public or private method search from current object class<br>
	 *                   or true - for public or private method search from parent object class
	 * @param methName  object method name
	 * @param val   Integer paramater value
	 * @param def default value
	 * @return  object method value
	 */
	public static synchronized <T> T executeMethodWithInt(Class<T> type, Object object, boolean superClass, String methName, int val, T def) {
		return castOrDefault(type, def, executeObjectMethodWithInt(object, superClass, methName, val));
	}



	private static synchronized Object executeObjectMethod(Object object, boolean superClass, String methName) {
		Method meth = null;
		Object val = null;
		try {
			// A null object throws here and is caught, so the method returns null.
			Class<?> cls = object.getClass();
			if (superClass) {
				cls = cls.getSuperclass();
			}
			if (cls != null) {
				// getDeclaredMethod sees only methods declared on this exact class, so an
				// inherited method is found only when superClass names its declaring class, and
				// only one level up.
				meth = cls.getDeclaredMethod(methName);
			}
		} catch (Exception e) {
			return null;
		}
		if (meth != null) {
			try {
				meth.setAccessible(true);
				val = meth.invoke(object);
			} catch (Exception e) {
				return null;
			}
		}
		return val;
	}



	private static synchronized Object executeObjectMethodWithInt(Object object, boolean superClass, String methName, int param) {
		Method meth = null;
		Object val = null;
		try {
			Class<?> cls = object.getClass();
			if (superClass) {
				cls = cls.getSuperclass();
			}
			if (cls != null) {
				// The parameter must be declared as primitive int; a method taking Integer does
				// not match this lookup.
				meth = cls.getDeclaredMethod(methName, int.class);
			}
		} catch (Exception e) {
			return null;
		}
		if (meth != null) {
			try {
				meth.setAccessible(true);
				// invoke boxes param to Integer and unboxes it for the int parameter.
				val = meth.invoke(object, param);
			} catch (Exception e) {
				return null;
			}
		}
		return val;
	}



	/**
	 * Obtain information about any class method.
	 *
	 * @param cls any class
	 * @param superClass false - for public or private method search from current class<br>
	 *                   or true - for public or private method search from parent class
	 * @param methName class method name
	 * @param def default value
	 * @return class method value
	 */
	public static synchronized <T> T executeStaticMethod(Class<T> type, Class<?> cls, boolean superClass, String methName, T def) {
		return castOrDefault(type, def, executeStaticMethod(cls, superClass, methName));
	}



	/**
	 * Obtain information about any class method.
	 *
	 * @param cls any class
	 * @param superClass false - for public or private method search from current class<br>
	 *                   or true - for public or private method search from parent class
	 * @param methName class method name
	 * @param val   Integer paramater value
	 * @param def default value
	 * @return  class method value
	 */
	public static synchronized <T> T executeStaticMethodWithInt(Class<T> type, Class<?> cls, boolean superClass, String methName, int val, T def) {
		return castOrDefault(type, def, executeStaticMethodWithInt(cls, superClass, methName, val));
	}


	
	/**
	 * Obtain information about any class method.
	 *
	 * @param cls any class
	 * @param superClass false - for public or private method search from current class<br>
	 *                   or true - for public or private method search from parent class
	 * @param methName class method name
	 * @param val   String paramater
	 * @param def default value
	 * @return  class method value
	 */
	public static synchronized <T> T executeStaticMethodWithString(Class<T> type, Class<?> cls, boolean superClass, String methName, String val, T def) {
		return castOrDefault(type, def, executeStaticMethodWithString(cls, superClass, methName, val));
	}



	private static synchronized Object executeStaticMethod(Class<?> cls, boolean superClass, String methName) {
		Method meth = null;
		Object val = null;
		try {
			if (superClass) {
				cls = cls.getSuperclass();
			}
			if (cls != null) {
				meth = cls.getDeclaredMethod(methName);
			}
		} catch (Exception e) {
			return null;
		}
		if (meth != null) {
			try {
				meth.setAccessible(true);
				// With a null target, an instance method throws, which is caught and gives null.
				val = meth.invoke(null);
			} catch (Exception e) {
				return null;
			}
		}
		return val;
	}



	private static synchronized Object executeStaticMethodWithInt(Class<?> cls, boolean superClass, String methName, int param) {
		Method meth = null;
		Object val = null;
		try {
			if (superClass) {
				cls = cls.getSuperclass();
			}
			if (cls != null) {
				meth = cls.getDeclaredMethod(methName, int.class);
			}
		} catch (Exception e) {
			return null;
		}
		if (meth != null) {
			try {
				meth.setAccessible(true);
				val = meth.invoke(null, param);
			} catch (Exception e) {
				return null;
			}
		}
		return val;
	}



	private static synchronized Object executeStaticMethodWithString(Class<?> cls, boolean superClass, String methName, String param) {
		Method meth = null;
		Object val = null;
		try {
			if (superClass) {
				cls = cls.getSuperclass();
			}
			if (cls != null) {
				// Only a parameter declared exactly as String matches this lookup.
				meth = cls.getDeclaredMethod(methName, String.class);
			}
		} catch (Exception e) {
			return null;
		}
		if (meth != null) {
			try {
				meth.setAccessible(true);
				val = meth.invoke(null, param);
			} catch (Exception e) {
				return null;
			}
		}
		return val;
	}



	/**
	 * Obtain information about any object field.
	 *
	 * @param object any object
	 * @param superClass false - for public or private field search from current object class<br>
	 *                   or true - for public or private field search from parent object class
	 * @param fldName  object field name
	 * @param def default value
	 * @return  object field value
	 */
	public static synchronized <T> T getField(Class<T> type, Object object, boolean superClass, String fldName, T def) {
		Object obj = getObjectField(object, superClass, fldName);
		return castOrDefault(type, def, obj);
	}



	private static synchronized Object getObjectField(Object object, boolean superClass, String fldName) {
		Object val = null;
		Field fld = null;

		// A null object gives null without printing anything; other failures are printed and also
		// give null.
		if (object != null) {
			try {
				Class<?> cls = object.getClass();
				if (superClass) {
					cls = cls.getSuperclass();
				}
				if (cls != null) {
					fld = cls.getDeclaredField(fldName);
					fld.setAccessible(true);
					val = fld.get(object);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return val;
	}

	/**
	 * Util method usage generic type for cast object to generic T and return default value if there is an error.</br>
	 * example:</br>
	 * <code>
	 * Boolean v = castOrDefault(Boolean.class, false, objectValue);
	 * </code></br>
	 * @param <T> The object type to do cast.
	 * @param type The class of T.
	 * @param def Default value to return if casting fails.
	 * @param value The object value to cast.
	 * @return Value parameter casted to T Type or default value on error.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T castOrDefault(final Class<T> type, final T def, final Object value){
		// A null value and a value of the wrong type both end in def, so a caller cannot tell a
		// missing value from a mismatched one. type must be a wrapper such as Integer.class:
		// Class.cast on a primitive class like int.class throws for every non-null value, so def
		// would always come back.
		if (value != null) {
			try {
				return type.cast(value);
			} catch (ClassCastException ex) {
				ex.printStackTrace();
			}
		}
		return def;
	}



	/**
	 * Set an int value to any object field.
	 *
	 * @param object any object
	 * @param fldName  Integer object field name
	 * @param val Integer value
	 */
	public static synchronized void setIntField(Object object, String fldName, int val) {
		// Only fields declared on the object's own class are found, never inherited ones.
		if (object != null) {
			try {
				Field fld = object.getClass().getDeclaredField(fldName);
				fld.setAccessible(true);
				// Field.set unwraps the Integer; a field whose type cannot take an int makes set
				// throw, which is printed and otherwise ignored.
				fld.set(object, Integer.valueOf(val));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}



	public static synchronized String getObjectFields(Object object, boolean superClass) {
		StringBuilder str = new StringBuilder();
		Field fld = null;
		Field[] flds = null;

		// Only fields of these types get a value printed; any other field shows just its type and
		// name.
		List<Class<?>> typeList = Arrays.asList(String.class, int.class, Integer.class, long.class, Long.class, boolean.class, Boolean.class);
		Set<Class<?>> typeSet = new HashSet<>(typeList);

		// Stays as the result for a null object; it is cleared once the declared fields have been
		// read.
		str.append("null");

		if (object != null) {
			try {
				Class<?> cls = object.getClass();
				flds = cls.getDeclaredFields();
				str.setLength(0);

				if (superClass) {
					if (cls.getSuperclass() != null) {
						Field[] superFlds = cls.getSuperclass().getDeclaredFields();
						if (superFlds.length > 0) {
							for (int i=0; i < superFlds.length; i++) {
								fld = superFlds[i];
								str.append(fld.getType().getSimpleName()).append(" ").append(fld.getName()).append(",\n ");
							}
						} else {
							str.append("no superFields, ");
						}
					}
				}

				if (flds.length > 0) {
					for (int i=0; i < flds.length; i++) {
						fld = flds[i];
						// The first entry gets no leading separator, so the list does not start
						// with a comma.
						str.append((i == 0) ? "" : ",\n ").append(fld.getType().getSimpleName()).append(" ").append(fld.getName());
						if (typeSet.contains(fld.getType())) {
							str.append(" = ");
							try {
								// setAccessible comes first so private fields can be read; a read
								// that still throws is printed and the listing goes on with the
								// next field.
								fld.setAccessible(true);
								str.append(fld.get(object));
							} catch (IllegalAccessException e) {
								e.printStackTrace();
							}
						}
					}
				} else {
					str.append("no fields");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return str.toString();
	}


	
	/**
	 * cls must not be null; nothing here catches the exception getDeclaredFields would throw.
	 */
	public static synchronized String getClassFields(Class<?> cls, boolean superClass) {
		StringBuilder str = new StringBuilder();
		Field[] flds;
		Field fld;

		List<Class<?>> typeList = Arrays.asList(String.class, int.class, Integer.class, long.class, Long.class, boolean.class, Boolean.class);
		Set<Class<?>> typeSet = new HashSet<>(typeList);

		str.append("\n");
		flds = cls.getDeclaredFields();

		if (superClass) {
			if (cls.getSuperclass() != null) {
				str.append("Super Class: ").append(cls.getSuperclass().getName()).append("\n");
				Field[] superFlds = cls.getSuperclass().getDeclaredFields();
				if (superFlds.length > 0) {
					for (int i = 0; i < superFlds.length; i++) {
						fld = superFlds[i];
						fld.setAccessible(true);
						str.append(fld.getType().getSimpleName()).append(" ").append(fld.getName()).append(",\n ");
					}
				} else {
					str.append("no superFields\n");
				}
			}
		}

		str.append("Class: ").append(cls.getName()).append("\n");

		if (flds.length > 0) {
			for (int i=0; i < flds.length; i++) {
				fld = flds[i];
				fld.setAccessible(true);
				str.append((i == 0) ? "" : ",\n ").append(fld.getType().getSimpleName()).append(" ").append(fld.getName());
				// Only static fields get a value, because fld.get(null) has no instance to read an
				// instance field from.
				if (Modifier.isStatic(fld.getModifiers())) {
					if (typeSet.contains(fld.getType())) {
						str.append(" = ");
						try {
							str.append(fld.get(null));
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						}
					}
				}
			}
		} else {
			str.append("no fields");
		}
		return str.toString();
	}



	/**
	 * cls must not be null. Each entry shows only return type and name, so overloads look
	 * identical.
	 */
	public static synchronized String getClassMethods(Class<?> cls, boolean superClass) {
		StringBuilder str = new StringBuilder();
		Method meth;
		Method[] meths;

		str.append("\n");
		meths = cls.getDeclaredMethods();

		if (superClass) {
			if (cls.getSuperclass() != null) {
				str.append("Super Class: ").append(cls.getSuperclass().getName()).append("\n");
				Method[] superMeths = cls.getSuperclass().getDeclaredMethods();
				if (superMeths.length > 0) {
					for (int i = 0; i < superMeths.length; i++) {
						meth = superMeths[i];
						meth.setAccessible(true);
						str.append((superMeths[i]).getReturnType().getSimpleName()).append(" ").append(superMeths[i].getName()).append(",\n ");
					}
				} else {
					str.append("no superFields\n");
				}
			}
		}

		str.append("Class: ").append(cls.getName()).append("\n");
		if (meths.length > 0) {
			for (int i = 0; i < meths.length; i++) {
				meth = meths[i];
				meth.setAccessible(true);
				str.append((meths[i]).getReturnType().getSimpleName()).append(" ").append(meths[i].getName()).append(",\n ");
			}
		} else {
			str.append("no fields");
		}
		return str.toString();
	}

}
