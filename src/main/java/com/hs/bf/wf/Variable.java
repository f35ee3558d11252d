/*
 * Wraps one row of an XMLResultSet as a workflow variable, decoding the VALUE and DISPLAYVALUE
 * fields into a typed value according to the one-character VALUETYPE code. Array codes (T, O, B,
 * Q) carry a dimension header such as "(3,2)" before '=' and a bracketed value after it. For these
 * the constructor parses the header, then finds or appends one item row per cell in the same
 * result set and keeps the item Variables in itemTable. The setValue overloads update both the
 * cached value and the VALUE field, and the numeric getters cast that cached value back to Double.
 * When the variable is unbound from an HTTP session, dispose clears its references.
 */
package com.hs.bf.wf;

import com.hs.bf.web.xmlrs.XMLResultSet;

import java.io.File;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import org.apache.log4j.Logger;

/**
 * Reads its identity and typed value once, at construction, from the row it wraps. Later setValue
 * calls write back to that row and to the cached value together, and array cells are separate
 * Variables over rows of the same result set.
 */
public class Variable extends XMLRecord implements HttpSessionBindingListener
{
    static Logger logger = Logger.getLogger(Variable.class);

	private Class  type = null;
	/**
	 * Holds the VALUETYPE code; it stays 0x00 only for the no-argument constructor.
	 */
	private char valueType = 0x00;
	private String name = null;
	private String scope = null;

	private Object value = null;
	/**
	 * Keeps the VALUE text exactly as read, including any array header, whereas value holds only
	 * the decoded part.
	 */
	private String orininalValue = null;
	private String displayValue = null;
	
	private boolean isArray = false;
	/**
	 * Created only for array variables; each key is the item name followed by the scope, so "#v.2"
	 * in scope S is stored under "#v.2S".
	 */
	private Hashtable itemTable = null;
	private int dimensionCount = 0;
	/**
	 * Holds one size per dimension, parsed from the header; it stays null for non-arrays or when
	 * parsing fails before the array is allocated.
	 */
	private int[] dimensions = null;

	public Variable()
	{
	}

	/**
	 * Any exception thrown while decoding is swallowed, leaving value, displayValue and isArray
	 * only as far as they were set. Because the array cases set isArray last, a failure inside one
	 * of them means no items are built.
	 */
	public Variable(XMLResultSet xrsSource, int rowIndex, boolean readOnly)
	{
		super(xrsSource, rowIndex, readOnly);

		name = super.getFieldValue("NAME");
		valueType = super.getCharFieldValue("VALUETYPE");
		scope = super.getFieldValue("SCOPE");
		orininalValue = super.getFieldValue("VALUE");
				
		try
		{
			switch (valueType)
			{
			  case 'S':
				type = String.class;
				value = super.getFieldValue("VALUE");
				displayValue = super.getFieldValue("DISPLAYVALUE");
				isArray = false;
				break;
			
			  case 'T':	// Array of String
				{
					type = String.class;
					String tmpValue = super.getFieldValue("VALUE");
					String tmpDispValue = super.getFieldValue("DISPLAYVALUE");

					// Only text after the first '=' counts; for "(3)=[a,b]" the value becomes
					// "a,b", taken from the first '[' to the last ']'. Without '=', value stays
					// null.
					int offset = tmpValue.indexOf('=');
					if (-1 != offset)
					{
						tmpValue = tmpValue.substring(offset + 1);

						int start = tmpValue.indexOf('[');
						int end   = tmpValue.lastIndexOf(']');

						if (-1 != start && -1 != end)
							value = tmpValue.substring(start + 1, end);
						else
							value = tmpValue;
					}

					// Unlike the value, the display text is cut at the first ']' after the first
					// '['.
					offset = tmpDispValue.indexOf('=');
					if (-1 != offset)
					{
						tmpDispValue = tmpDispValue.substring(offset + 1);

						int start = tmpDispValue.indexOf('[');
						int end   = tmpDispValue.indexOf(']');

						if (-1 != start && -1 != end)
							displayValue = tmpDispValue.substring(start + 1, end);
						else
							displayValue = tmpDispValue;
					}

					isArray = true;
				}
				break;
			
			  case 'N':
				type = Double.class;
				try
				{
					// A VALUE that is not a number falls back to 0.0 instead of failing the
					// constructor.
					value = new Double(super.getFieldValue("VALUE"));
				}
				catch (NumberFormatException nfe)
				{
					value = new Double(0);
				}
				displayValue = super.getFieldValue("DISPLAYVALUE");
				isArray = false;
				break;
			
			  case 'O':	// Array of Double
				{
					type = Double.class;
					String tmpValue = super.getFieldValue("VALUE");
					String tmpDispValue = super.getFieldValue("DISPLAYVALUE");

					int offset = tmpValue.indexOf('=');
					if (-1 != offset)
					{
						tmpValue = tmpValue.substring(offset + 1);

						int start = tmpValue.indexOf('[');
						int end   = tmpValue.lastIndexOf(']');

						if (-1 != start && -1 != end)
						{
							try
							{
						      // The bracket content is parsed as a single Double, so "(3)=[2.5]"
						      // gives 2.5, while "(3)=[1,2]" fails to parse and gives 0.0.
						      value = new Double(tmpValue.substring(start + 1, end));
							}
							catch (NumberFormatException nfe)
							{
								value = new Double(0);
							}
						}
						else
						{
							try
							{
								value = new Double(tmpValue);
							}
							catch (NumberFormatException nfe)
							{
								value = new Double(0);
							}
						}
					}

					offset = tmpDispValue.indexOf('=');
					if (-1 != offset)
					{
						tmpDispValue = tmpDispValue.substring(offset + 1);

						int start = tmpDispValue.indexOf('[');
						int end   = tmpDispValue.indexOf(']');

						if (-1 != start && -1 != end)
							displayValue = tmpDispValue.substring(start + 1, end);
						else
							displayValue = tmpDispValue;
					}

					isArray = true;
				}
				break;
			
			  case 'A':
				type = Application.class;
				value = super.getFieldValue("VALUE");
				displayValue = super.getFieldValue("DISPLAYVALUE");
				isArray = false;
				break;

			  case 'B':	// Array of Application
				{
					type = Application.class;
					String tmpValue = super.getFieldValue("VALUE");
					String tmpDispValue = super.getFieldValue("DISPLAYVALUE");

					int offset = tmpValue.indexOf('=');
					if (-1 != offset)
					{
						tmpValue = tmpValue.substring(offset + 1);

						int start = tmpValue.indexOf('[');
						int end   = tmpValue.lastIndexOf(']');

						if (-1 != start && -1 != end)
							value = tmpValue.substring(start + 1, end);
						else
							value = tmpValue;
					}

					offset = tmpDispValue.indexOf('=');
					if (-1 != offset)
					{
						tmpDispValue = tmpDispValue.substring(offset + 1);

						int start = tmpDispValue.indexOf('[');
						int end   = tmpDispValue.indexOf(']');

						if (-1 != start && -1 != end)
							displayValue = tmpDispValue.substring(start + 1, end);
						else
							displayValue = tmpDispValue;
					}

					isArray = true;
				}
				break;
			
			  case 'P':
				type = Participant.class;
				value = super.getFieldValue("VALUE");
				displayValue = super.getFieldValue("DISPLAYVALUE");
				isArray = false;
				break;
			
			  case 'Q':	// Array of Participant
				{
					type = Participant.class;
					String tmpValue = super.getFieldValue("VALUE");
					String tmpDispValue = super.getFieldValue("DISPLAYVALUE");

					int offset = tmpValue.indexOf('=');
					if (-1 != offset)
					{
						tmpValue = tmpValue.substring(offset + 1);

						int start = tmpValue.indexOf('[');
						int end   = tmpValue.lastIndexOf(']');
	
						if (-1 != start && -1 != end)
							value = tmpValue.substring(start + 1, end);
						else
							value = tmpValue;
					}
					
					offset = tmpDispValue.indexOf('=');
					if (-1 != offset)
					{
						tmpDispValue = tmpDispValue.substring(offset + 1);

						int start = tmpDispValue.indexOf('[');
						int end = tmpDispValue.indexOf(']');
	
						if (-1 != start && -1 != end)
							displayValue = tmpDispValue.substring(start + 1, end);
						else
							displayValue = tmpDispValue;
					}
					
					isArray = true;
				}
				break;
			
			  case 'F':
				type = File.class;
				value = super.getFieldValue("VALUE");
				displayValue = super.getFieldValue("DISPLAYVALUE");
				isArray = false;
				break;
			
			  default:
				type = String.class;
				value = super.getFieldValue("VALUE");
				displayValue = super.getFieldValue("DISPLAYVALUE");
				isArray = false;
				break;
			}
		}
		catch (Exception e)
		{
		}


		// Runs after decoding, so every newly created cell starts with this variable's decoded
		// value and display text.
		if (isArray)
		{
			itemTable = new Hashtable();
			// an item holds one value of the array's element type: N for O, A for B, P for Q, S for T
			char itemValueType = 'O' == valueType ? 'N' : 'B' == valueType ? 'A' : 'Q' == valueType ? 'P' : 'S';
			
			// Reads the header from the whole trimmed VALUE field, not from the decoded value.
			parseDimensionPair(super.getFieldValue("VALUE").trim());

			// Only one, two or three dimensions produce items; any other count leaves itemTable
			// empty.
			if (1 == dimensionCount)
			{
				for (int i = 1; i <= dimensions[0]; i++)
				{
					// With name "v" and i = 2, the item name is "#v.2".
					String itemName = '#' + name + '.' + i;

					// An existing row with the same name and scope is reused, so building the
					// variable again over the same result set appends no duplicate rows.
					Variable itemVar = findItemVariable(itemName, scope);
					if (null != itemVar)
					{
						itemTable.put(itemName + scope, itemVar);
					}
					else
					{
						// A new row is appended for a missing cell; SEQUENCE is set to the row
						// index plus one, so row 7 gets sequence 8.
						int r = super.xrsSource.add();
							
						itemVar = new Variable(super.xrsSource, r, super.readOnly);
							
						itemVar.setFieldValue("SERVERID", super.getFieldValue("SERVERID"));
						itemVar.setFieldValue("PROCESSID", super.getFieldValue("PROCESSID"));
						itemVar.setFieldValue("NAME", itemName);
						itemVar.setFieldValue("SEQUENCE", r + 1);
						itemVar.setFieldValue("VALUETYPE", itemValueType);
						itemVar.setFieldValue("SCOPE", scope);
						if (null != value)
							itemVar.setFieldValue("VALUE", value.toString());
						if (null != displayValue)
							itemVar.setFieldValue("DISPLAYVALUE", displayValue);

						// Name and type are assigned directly because the item's constructor read
						// its row before these fields were filled.
						itemVar.name = itemName;
						itemVar.type = type;

						itemTable.put(itemName + scope, itemVar);
					}
				}
			}
			else if (2 == dimensionCount)
			{
				for (int i = 1; i <= dimensions[0]; i++)
				{
					for (int j = 1; j <= dimensions[1]; j++)
					{
						// With name "v", i = 1 and j = 2, the item name is "#v.1.2".
						String itemName = '#' + name + '.' + i + '.' + j;

						Variable itemVar = findItemVariable(itemName, scope);
						if (null != itemVar)
						{
							itemTable.put(itemName + scope, itemVar);
						}
						else
						{
							int r = super.xrsSource.add();
							
							itemVar = new Variable(super.xrsSource, r, super.readOnly);
							
							itemVar.setFieldValue("SERVERID", super.getFieldValue("SERVERID"));
							itemVar.setFieldValue("PROCESSID", super.getFieldValue("PROCESSID"));
							itemVar.setFieldValue("NAME", itemName);
							itemVar.setFieldValue("SEQUENCE", r + 1);
							itemVar.setFieldValue("VALUETYPE", itemValueType);
							itemVar.setFieldValue("SCOPE", scope);
							if (null != value)
								itemVar.setFieldValue("VALUE", value.toString());
							if (null != displayValue)
								itemVar.setFieldValue("DISPLAYVALUE", displayValue);

							itemVar.name = itemName;
							itemVar.type = type;

							itemTable.put(itemName + scope, itemVar);
						}
					}
				}
			}
			else if (3 == dimensionCount)
			{
				for (int i = 1; i <= dimensions[0]; i++)
				{
					for (int j = 1; j <= dimensions[1]; j++)
					{
						for (int k = 1; k <= dimensions[2]; k++)
						{
							// With i = 2, j = 1 and k = 3, the item name is "#v.2.1.3".
							String itemName = '#' + name + '.' + i + '.' + j + '.' + k;

							Variable itemVar = findItemVariable(itemName, scope);
							if (null != itemVar)
							{
								itemTable.put(itemName + scope, itemVar);
							}
							else
							{
								int r = super.xrsSource.add();

								itemVar = new Variable(super.xrsSource, r, super.readOnly);
								
								itemVar.setFieldValue("SERVERID", super.getFieldValue("SERVERID"));
								itemVar.setFieldValue("PROCESSID", super.getFieldValue("PROCESSID"));
								itemVar.setFieldValue("NAME", itemName);
								itemVar.setFieldValue("SEQUENCE", r + 1);
								itemVar.setFieldValue("VALUETYPE", itemValueType);
								itemVar.setFieldValue("SCOPE", scope);
								if (null != value)
									itemVar.setFieldValue("VALUE", value.toString());
								if (null != displayValue)
									itemVar.setFieldValue("DISPLAYVALUE", displayValue);

								itemVar.name = itemName;
								itemVar.type = type;

								itemTable.put(itemName + scope, itemVar);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Passes the flag on to every array cell so that the cells match their parent.
	 */
	public void setReadOnly(boolean readOnly)
	{
		super.setReadOnly(readOnly);
		
		if (null != itemTable)
		{
			Collection items = itemTable.values();
			Iterator it = items.iterator();
			while (it.hasNext())
			{
				Variable item = (Variable) it.next();
				item.setReadOnly(readOnly);
			}
		}
	}

	public int getSequence()
	{
		return super.getIntFieldValue("SEQUENCE");
	}

	public Class getType()
	{
		return type;
	}

	public char getValueType()
	{
		return valueType;
	}

	public String getName()
	{
		return name;
	}

	public String getScope()
	{
		return scope;
	}

	public boolean isArray()
	{
		return isArray;
	}

	/**
	 * Returns the internal array itself, so changes a caller makes to it show through here.
	 */
	public int[] getDimensions()
	{
		return dimensions;
	}

	/**
	 * The argument is stored before toString is called, so a null argument is kept in value and
	 * then throws NullPointerException without updating the VALUE field.
	 */
	public void setValue(Object value)
	{
		this.value = value;
        super.setFieldValue("VALUE", this.value.toString());
	}

	public void setValue(String value)
	{
		this.value = value;
        super.setFieldValue("VALUE", this.value.toString());
	}

	/**
	 * Every numeric overload widens to Double, so the stored text uses Double's format;
	 * setValue(5) writes "5.0".
	 */
	public void setValue(byte value)
	{
		this.value = new Double(value);
        super.setFieldValue("VALUE", this.value.toString());
	}

	public void setValue(short value)
	{
		this.value = new Double(value);
        super.setFieldValue("VALUE", this.value.toString());
	}

	public void setValue(int value)
	{
		this.value = new Double(value);
        super.setFieldValue("VALUE", this.value.toString());
	}

	public void setValue(long value)
	{
		this.value = new Double(value);
        super.setFieldValue("VALUE", this.value.toString());
	}

	public void setValue(float value)
	{
		this.value = new Double(value);
        super.setFieldValue("VALUE", this.value.toString());
	}

	public void setValue(double value)
	{
		this.value = new Double(value);
        super.setFieldValue("VALUE", this.value.toString());
	}

	public void setValue(Application value)
	{
		this.value = value;
        super.setFieldValue("VALUE", this.value.toString());
	}

	public void setValue(Participant value)
	{
		this.value = value;
        super.setFieldValue("VALUE", this.value.toString());
	}

	public Object getValue()
	{
		return value;
	}

	/**
	 * Throws NullPointerException when no value was decoded or set.
	 */
	public String getStringValue()
	{
		return value.toString();
	}
	
	public String getOrininalValue()
	{
		return orininalValue;
	}

	/**
	 * The value must be a Double, as set for codes N and O or by a numeric setValue; any other
	 * type throws ClassCastException. Narrowing wraps around, so 300.0 gives 44.
	 */
	public byte getByteValue()
	{
		return ((Double) value).byteValue();
	}

	public short getShortValue()
	{
		return ((Double) value).shortValue();
	}

	public int getIntValue()
	{
		return ((Double) value).intValue();
	}

	public long getLongValue()
	{
		return ((Double) value).longValue();
	}

	public float getFloatValue()
	{
		return ((Double) value).floatValue();
	}

	public double getDoubleValue()
	{
		return ((Double) value).doubleValue();
	}

	public String getDisplayValue()
	{
		return displayValue;
	}

	/**
	 * Builds the key the same way the constructor does; it returns null for a cell that does not
	 * exist and throws when itemTable is null, as for a non-array.
	 */
	public Variable getArrayItem(int d1, int d2)
	{
		Variable var = (Variable) itemTable.get('#' + name + '.' + d1 + '.' + d2 + scope);
		return var;
	}

	public Variable getArrayItem(int d1, int d2, int d3)
	{
		Variable var = (Variable) itemTable.get('#' + name + '.' + d1 + '.' + d2 + '.' + d3 + scope);
		return var;
	}
	
	/**
	 * For indexes {2,1} and name "v" the key is "#v.2.1" followed by the scope; the index count
	 * must match the dimension count to find anything.
	 */
	public Variable getArrayItem(int[] dimIndexes)
	{
		StringBuffer sb = new StringBuffer("#").append(name);
		for (int i = 0; i != dimIndexes.length; i++)
		{
			sb.append('.').append(Integer.toString(dimIndexes[i]));
		}
		sb.append(scope);

		Variable var = (Variable) itemTable.get(sb.toString());
		return var;
	}

	// Reads the dimension sizes from the part before '=', e.g. "(3,2)".
	private void parseDimensionPair(String pair)
	{
		// Errors are swallowed: an empty header makes charAt throw, leaving dimensionCount at 0. A
		// non-numeric token such as in "(3,x)" leaves dimensionCount 2 and dimensions {3,0}, so
		// the inner loop builds no items.
		try
		{
		  int offset = pair.indexOf('=');
		  if (-1 != offset)
		  	pair = pair.substring(0, offset);
		  
		  // Strips at most one leading '(' and one trailing ')' before the sizes are split on
		  // commas.
		  if ('(' == pair.charAt(0))
		    pair = pair.substring(1);
	  
		  int len = pair.length();
		  if (')' == pair.charAt(len - 1))
		    pair = pair.substring(0, len - 1);
	  
		  StringTokenizer st = new StringTokenizer(pair, ",");
		  dimensionCount = st.countTokens();
	  
		  dimensions = new int[dimensionCount];
		  
		  for (int i = 0; i != dimensionCount; i++)
			dimensions[i] = Integer.parseInt(st.nextToken());
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Uses "I" as the scope when none is given.
	 */
	private Variable findItemVariable(String itemName)
	{
		return findItemVariable(itemName, "I");
	}

	/**
	 * Scans every row in order and wraps the first one that matches both name and scope. Each call
	 * builds a new Variable, which itself builds items if that row is an array.
	 */
	private Variable findItemVariable(String itemName, String itemScope)
	{
		Variable var = null;

		int rowCount = super.xrsSource.getRowCount();
		for (int r = 0; r != rowCount; r++)
		{
			if (itemName.equals(super.xrsSource.getFieldValueAt(r, "NAME")) &&
				itemScope.equals(super.xrsSource.getFieldValueAt(r, "SCOPE")))
			{
				var = new Variable(super.xrsSource, r, super.readOnly);
				break;
			}
		}

		return var;
	}
	
	public void valueBound(HttpSessionBindingEvent e)
	{
	}

	/**
	 * Releasing the variable when the session drops it means later calls to getArrayItem or
	 * getStringValue throw instead of returning stale data.
	 */
	public void valueUnbound(HttpSessionBindingEvent e)
	{
		dispose();
	}

	/**
	 * Clears only the cached references; scope, valueType, orininalValue and the underlying
	 * result-set row are left as they are.
	 */
	public void dispose()
	{
		type = null;
		name = null;

		value = null;
		displayValue = null;

		itemTable = null;
		dimensions = null;
	}
}
