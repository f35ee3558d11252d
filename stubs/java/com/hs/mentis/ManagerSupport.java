/*
 * STAND-IN: part of the stand-in for the ERA (event-response) server, which cannot be had.
 * See README, "Stand-ins".
 */
package com.hs.mentis;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanConstructorInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;
import javax.management.ReflectionException;

/**
 * A manager MBean whose every method of its interface, getters included, is an operation (the
 * HTTP adaptor invokes only operations). An attribute "x" is read through the method getX().
 */
public abstract class ManagerSupport implements DynamicMBean {

	private final Class<?> managerInterface;

	protected ManagerSupport(Class<?> managerInterface) {
		this.managerInterface = managerInterface;
	}

	public MBeanInfo getMBeanInfo() {
		Method[] methods = managerInterface.getMethods();
		MBeanOperationInfo[] operations = new MBeanOperationInfo[methods.length];
		for (int i = 0; i < methods.length; i++) {
			operations[i] = new MBeanOperationInfo(methods[i].getName(), methods[i]);
		}
		return new MBeanInfo(getClass().getName(), managerInterface.getName(), new MBeanAttributeInfo[0],
				new MBeanConstructorInfo[0], operations, new MBeanNotificationInfo[0]);
	}

	public Object invoke(String actionName, Object[] params, String[] signature) throws MBeanException, ReflectionException {
		for (Method method : managerInterface.getMethods()) {
			Class<?>[] types = method.getParameterTypes();
			boolean matches = method.getName().equals(actionName) && types.length == signature.length;
			for (int i = 0; matches && i < types.length; i++) {
				matches = types[i].getName().equals(signature[i]);
			}
			if (matches) {
				return call(method, params);
			}
		}
		throw new ReflectionException(new NoSuchMethodException(actionName), "No operation " + actionName);
	}

	public Object getAttribute(String attribute) throws AttributeNotFoundException, MBeanException, ReflectionException {
		for (Method method : managerInterface.getMethods()) {
			if (method.getName().equalsIgnoreCase("get" + attribute) && 0 == method.getParameterTypes().length) {
				return call(method, new Object[0]);
			}
		}
		throw new AttributeNotFoundException(attribute);
	}

	public AttributeList getAttributes(String[] attributes) {
		AttributeList list = new AttributeList();
		for (String attribute : attributes) {
			try {
				list.add(new Attribute(attribute, getAttribute(attribute)));
			} catch (Exception e) {
				// left out of the list, as JMX asks
			}
		}
		return list;
	}

	public void setAttribute(Attribute attribute) throws AttributeNotFoundException {
		throw new AttributeNotFoundException(attribute.getName());
	}

	public AttributeList setAttributes(AttributeList attributes) {
		return new AttributeList();
	}

	private Object call(Method method, Object[] params) throws MBeanException, ReflectionException {
		try {
			return method.invoke(this, params);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			throw new MBeanException(cause instanceof Exception ? (Exception) cause : e, cause.toString());
		} catch (Exception e) {
			throw new ReflectionException(e);
		}
	}
}
