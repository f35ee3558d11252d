package com.hs.webadk.data.factory;

import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Makes an object of a model class from a result row: each column goes to the public field of
 * the same name (ignoring case).
 */
public class ModelObjectFactory {

	private Class modelClass;

	public ModelObjectFactory(Class modelClass) {
		this.modelClass = modelClass;
	}

	public Object create(ResultSet row) throws SQLException {
		try {
			Object model = modelClass.getDeclaredConstructor().newInstance();
			ResultSetMetaData meta = row.getMetaData();
			Field[] fields = modelClass.getFields();
			for (int c = 1; c <= meta.getColumnCount(); c++) {
				for (int f = 0; f < fields.length; f++) {
					if (fields[f].getName().equalsIgnoreCase(meta.getColumnLabel(c))) {
						fields[f].set(model, row.getString(c));
					}
				}
			}
			return model;
		} catch (ReflectiveOperationException e) {
			throw new SQLException("Cannot make a " + modelClass.getName(), e);
		}
	}
}
