/*
 * Copies values between a bean and name-keyed sources by reflection. Each copyProperties overload
 * walks the fields declared directly on the target's class and looks up a value under the field's
 * name. It converts that value to the field's type for String, Integer, Double, BigDecimal, Float
 * and Boolean, then calls the matching public setter. toProperties goes the other way, reading
 * each field through its public getter into string properties, with setter and getter names built
 * by the two private name helpers. Every per-field failure is caught inside the loop, so one bad
 * value does not stop the remaining fields from being copied.
 */
package com.galvolor.util;

import com.oreilly.servlet.MultipartRequest;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BeanUtil {
	
    private static Log log = LogFactory.getLog(BeanUtil .class);
	
    /**
     * Reads each field's value from the request parameter of the same name, and an absent
     * parameter (null) leaves the field untouched. getDeclaredFields returns only fields of dest's
     * own class, so inherited fields are not filled.
     */
    public static void copyProperties(HttpServletRequest req, Object dest) {
		Class<?> destClass = dest.getClass();
		Field[] destFields = destClass.getDeclaredFields();
		String destFieldName = null;
		Class<?> destFieldType = null;
		for (Field destField: destFields) {
			destFieldName = destField.getName();
			destFieldType = destField.getType();
			try {
				String valueStr = null;
				valueStr = req.getParameter(destFieldName);
				if (valueStr != null) {
					Object value = null;
			    	if (destFieldType.equals(String.class)) {
				    	value = valueStr;
				    } else if (destFieldType.equals(Integer.class)) {
				    	// parseInt throws NumberFormatException on input such as "" or "1.5"; the
				    	// generic catch below logs it and the loop moves on to the next field.
				    	value = Integer.parseInt(valueStr);
				    } else if (destFieldType.equals(Double.class)) {
				    	value = Double.parseDouble(valueStr);
				    } else if (destFieldType.equals(BigDecimal.class)) {
				    	value = new BigDecimal(valueStr);
				    } else if (destFieldType.equals(Float.class)) {
				    	value = Float.parseFloat(valueStr);
				    } else if (destFieldType.equals(Boolean.class)) {
				    	if (valueStr != null) {
				    		// parseBoolean yields true only for "true" in any letter case, so "1",
				    		// "yes" or "on" all become false here.
				    		value = Boolean.parseBoolean(valueStr);
				    	}
				    }
					// Fields of any other type, including primitives such as int, keep value null
					// and get no setter call.
					if (value != null) {
						// The setter must be public and take exactly the field's declared type: an
						// Integer field "userName" needs setUserName(Integer). If none exists, the
						// NoSuchMethodException is swallowed below and the field is left
						// unchanged.
						destClass.getMethod(setterMethod(destFieldName), destFieldType).invoke(dest, value);
					}
				}
			} catch (NoSuchMethodException nse) {
				
			} catch (Exception e) {
				// Any other failure, such as a parse error or an exception thrown by the setter,
				// is only logged with the field name, and the field keeps its previous value.
				log.error("copyProperties error parameter : "+destFieldName+" "+e);
			}
		}
	}
    /**
     * Same conversion as the request overload, but values come from the multipart request's
     * parameters, so form fields sent along with a file upload bind the same way.
     */
    public static void copyProperties(MultipartRequest multi, Object dest) {
    	Class<?> destClass = dest.getClass();
		Field[] destFields = destClass.getDeclaredFields();
		String destFieldName = null;
		Class<?> destFieldType = null;
		for (Field destField: destFields) {
			destFieldName = destField.getName();
			destFieldType = destField.getType();
			try {
				String valueStr = null;
				valueStr = multi.getParameter(destFieldName);
				if (valueStr != null) {
					Object value = null;
			    	if (destFieldType.equals(String.class)) {
				    	value = valueStr;
				    } else if (destFieldType.equals(Integer.class)) {
				    	value = Integer.parseInt(valueStr);
				    } else if (destFieldType.equals(Double.class)) {
				    	value = Double.parseDouble(valueStr);
				    } else if (destFieldType.equals(BigDecimal.class)) {
				    	value = new BigDecimal(valueStr);
				    } else if (destFieldType.equals(Float.class)) {
				    	value = Float.parseFloat(valueStr);
				    } else if (destFieldType.equals(Boolean.class)) {
				    	if (valueStr != null) {
				    		value = Boolean.parseBoolean(valueStr);
				    	}
				    }
					if (value != null) {
						destClass.getMethod(setterMethod(destFieldName), destFieldType).invoke(dest, value);
					}
				}
			} catch (NoSuchMethodException nse) {
				
			} catch (Exception e) {
				log.error("copyProperties error parameter : "+destFieldName+" "+e);
			}
		}
	}
    
    /**
     * Map values are taken as objects and not parsed. The casts require each value to already have
     * the field's type, so an Integer field given a Long fails with ClassCastException, which is
     * logged.
     */
    public static void copyProperties(Map<String, ? extends Object> m, Object dest) {
		Class<?> destClass = dest.getClass();
		Field[] destFields = destClass.getDeclaredFields();
		String destFieldName = null;
		Class<?> destFieldType = null;
		for (Field destField: destFields) {
			destFieldName = destField.getName();
			destFieldType = destField.getType();
			try {
				Object value = null;
				value = m.get(destFieldName);
				if (value != null) {
			    	// A value whose field type matches none of the branches is kept as is and
			    	// handed to the setter, and a type mismatch then surfaces as an exception from
			    	// invoke, which is logged.
			    	if (destFieldType.equals(String.class)) {
				    	// String values are passed through unchanged
				    } else if (destFieldType.equals(Integer.class)) {
				    	value = (Integer)value;
				    } else if (destFieldType.equals(Double.class)) {
				    	value = (Double)value;
				    } else if (destFieldType.equals(BigDecimal.class)) {
				    	// BigDecimal is rebuilt from the value's string form, so any number type
				    	// or numeric string is accepted: Integer 5 gives "5" and then BigDecimal
				    	// 5.
				    	value = new BigDecimal(value.toString());
				    } else if (destFieldType.equals(Float.class)) {
				    	value = (Float)value;
				    } else if (destFieldType.equals(Boolean.class)) {
				    	if (value != null) {
				    		value = (Boolean)value;
				    	}
				    }
					if (value != null) {
						destClass.getMethod(setterMethod(destFieldName), destFieldType).invoke(dest, value);
					}
				}
			} catch (NoSuchMethodException nse) {
				
			} catch (Exception e) {
				log.error("copyProperties error parameter : "+destFieldName+" "+e);
			}
		}
	}
    
	/**
	 * Binds string properties the same way as the request overloads, except for Boolean fields as
	 * handled below.
	 */
	public static void copyProperties(Properties m, Object dest) {
		Class<?> destClass = dest.getClass();
		Field[] destFields = destClass.getDeclaredFields();
		String destFieldName = null;
		Class<?> destFieldType = null;
		for (Field destField: destFields) {
			destFieldName = destField.getName();
			destFieldType = destField.getType();
			try {
				String valueStr = null;
				valueStr = m.getProperty(destFieldName);
				if (valueStr != null) {
					Object value = null;
			    	if (destFieldType.equals(String.class)) {
				    	value = valueStr;
				    } else if (destFieldType.equals(Integer.class)) {
				    	value = Integer.parseInt(valueStr);
				    } else if (destFieldType.equals(Double.class)) {
				    	value = Double.parseDouble(valueStr);
				    } else if (destFieldType.equals(BigDecimal.class)) {
				    	value = new BigDecimal(valueStr);
				    } else if (destFieldType.equals(Float.class)) {
				    	value = Float.parseFloat(valueStr);
				    } else if (destFieldType.equals(Boolean.class)) {
				    	if (valueStr != null) {
				    		// Maps "1" to true so that properties written by toProperties, which
				    		// stores Booleans as "1" and "0", read back to the same value; "0"
				    		// then parses to false.
				    		valueStr = valueStr.equals("1")?"true":valueStr;
				    		value = Boolean.parseBoolean(valueStr);
				    	}
				    }
					if (value != null) {
						destClass.getMethod(setterMethod(destFieldName), destFieldType).invoke(dest, value);
					}
				}
			} catch (NoSuchMethodException nse) {
				
			} catch (Exception e) {
				log.error("copyProperties error parameter : "+destFieldName+" "+e);
			}
		}
	}
	/**
	 * Builds one entry per declared field that has a public no-argument get-prefixed getter and a
	 * non-null value of one of the six supported types; other fields are left out.
	 */
	public static Properties toProperties(Object bean) {
		Properties prop = new Properties();
		Class<?> orgClass = bean.getClass();
		Field[] orgFields = orgClass.getDeclaredFields();
		for (Field orgField: orgFields) {
			String value = null;
			try {
				// A Boolean field whose accessor uses an is prefix has no get method, so it raises
				// NoSuchMethodException and is skipped.
				Method method = orgClass.getMethod(getterMethod(orgField.getName()));
				if (orgField.getType().equals(String.class)) {
					value = (String)method.invoke(bean);
				} else if(orgField.getType().equals(Integer.class)) {
					Integer vObj = (Integer)method.invoke(bean);
					value = vObj == null?null:String.valueOf(vObj.intValue());
				} else if(orgField.getType().equals(Double.class)) {
					Double vObj = (Double)method.invoke(bean);
					value = vObj == null?null:String.valueOf(vObj.doubleValue());
				} else if(orgField.getType().equals(BigDecimal.class)) {
					BigDecimal vObj = (BigDecimal)method.invoke(bean);
					value = vObj == null?null:String.valueOf(vObj.toString());
				} else if(orgField.getType().equals(Float.class)) {
					Float vObj = (Float)method.invoke(bean);
					value = vObj == null?null:String.valueOf(vObj.floatValue());
				} else if(orgField.getType().equals(Boolean.class)) {
					Boolean vObj = (Boolean)method.invoke(bean);
					if (vObj != null) {
						// Booleans are written as "1" or "0" rather than "true" or "false"; the
						// Properties overload of copyProperties accepts "1" when reading them
						// back.
						value = vObj?"1":"0";
					}
				}
				// Null values are skipped because Properties, being a Hashtable, rejects null
				// values with NullPointerException.
				if (value != null) {
					prop.setProperty(orgField.getName(), value);
				}
			} catch (NoSuchMethodException nse) {
				nse.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
				log.error("copyProperties error parameter : "+orgField.getName()+" "+e);
			}
		}
		return prop;
	}

	/**
	 * Upper-cases only the first character and keeps the rest, so "amount" becomes "setAmount".
	 */
	private static String setterMethod(String str) {
		return "set"+str.substring(0,1).toUpperCase()+str.substring(1,str.length());
	}
	
	/**
	 * Getter counterpart of setterMethod, so "amount" becomes "getAmount".
	 */
	private static String getterMethod(String str) {
		return "get"+str.substring(0,1).toUpperCase()+str.substring(1,str.length());
	}
}
