/*
 * Works out, for each top-level schema definition in WSDL types, how many array dimensions its
 * content reaches. Each entry point walks the child elements of a schema, and makeNameTypeList
 * records a TypeDimension for every element node beneath a top-level definition, tagged with that
 * definition's name attribute. analyzeList then rewrites entries whose type names another
 * definition, and getTypeDimension() keeps the largest dimension per name. The entries live in the
 * instance field _nameTypeList: the Types and NodeList entry points clear it first, while the
 * Element entry point adds to whatever is already there.
 */
package com.hs.frmwk.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.wsdl.Definition;
import javax.wsdl.Types;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.UnknownExtensibilityElement;
import javax.wsdl.extensions.schema.Schema;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WSDLUtils {

    private static final String NAMESPACES_WSDL_ID = "http://schemas.xmlsoap.org/wsdl/";
	private static final String MAXOCCURS  = "maxOccurs";
	private static final String UNBOUNDED  = "unbounded";
	private static final String ARRAYTYPE  = "arrayType";
	private static final String TYPES      = "types";
	private static final String TYPE       = "type";
	private static final String BASE       = "base";
    private static final String REF        = "ref";
    private static final String SCHEMA     = "schema";
    private static final String NAME       = "name";
    
    private static final char   COMMA    = ',';
    private static final char   COLON    = ':';

    private static final char   LEFT_BRACKET    = '[';
    private static final char   RIGHT_BRACKET   = ']';
    
    /**
     * Holds TypeDimension entries in document order and is kept across calls on this instance.
     */
    private List _nameTypeList = new ArrayList();
      
  /**
   * One entry: the top-level definition name, a type name with its prefix removed, and a dimension
   * count.
   */
  class TypeDimension {
        private String _name      = null;
        private String _type      = null;
        private int    _dimension = 0;
        public  TypeDimension(String name, String type, int dimension) {
                _name = name;
                _type = type;
                _dimension = dimension;
        }
        public String getName() {
            return _name;
        }
        public void setName(String name) {
            _name = name;
        }
        public String getType() {
            return _type;
        }
        public void setType(String _type) {
            this._type = _type;
        }
        public int getDimension() {
            return _dimension;
        }
        public void setDimension(int dimension) {
            _dimension = dimension;
        }
        public void addDimension(int dimension) {
            _dimension += dimension;
        }
      }

      /**
       * Walks depth first. Only element nodes (node type 1) are examined and descended into, and
       * each yields at most one entry, so an element at any depth is filed under topNodeName.
       */
      private void makeNameTypeList(String topNodeName, Node node) throws Exception {
            if (null == node) return;
            if (1 == node.getNodeType()) {
                TypeDimension typeDim = null;
                typeDim = findArrayNodeType(topNodeName, node);
                if (null != typeDim) {
                  _nameTypeList.add(typeDim);
                }
                for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
                {
                  makeNameTypeList(topNodeName, child);
                }
            }
      }
      /**
       * Whenever an item's type equals a target's name, the item takes the target's type and adds
       * the target's dimension. With (A, B, 1) and (B, string, 1), visiting B turns A into (A,
       * string, 2). A type rewritten this way is compared only against targets visited later in
       * the same pass.
       */
      private void analyzeList() {
            TypeDimension target = null;
            TypeDimension item   = null;
            for (int targetIndex = 0; targetIndex < _nameTypeList.size(); targetIndex++) {
                  target = (TypeDimension)_nameTypeList.get(targetIndex);
                  for (int itemIndex = 0; itemIndex < _nameTypeList.size(); itemIndex++) {
                        item = (TypeDimension)_nameTypeList.get(itemIndex);
                        if (target.getName().equals(item.getType())) {
							item.setType(target.getType());
							item.addDimension(target.getDimension());
                        }
                  }
            }
      }

      /**
       * Checks in order: maxOccurs "unbounded" or above 1, with a type or ref, gives dimension 1;
       * then an arrayType attribute in the WSDL namespace; then a type, base or ref attribute
       * gives dimension 0. Returns null when none matches. A maxOccurs that is neither "unbounded"
       * nor an integer throws NumberFormatException.
       */
      private TypeDimension findArrayNodeType(String topNodeName, Node node) throws Exception {
            
        boolean   foundArray      = false;
        String    type       = null;
        
        String value  = getNodeAttrValue(node,MAXOCCURS);

        if (value != null) {
          if (value.equals(UNBOUNDED))
            foundArray = true;
          else if (Integer.parseInt(value) > 1)
            foundArray = true;
        }
            
        // If maxOccurs marks an array but neither type nor ref is present, the later checks still
        // run.
        if (foundArray) {
            type = getNodeAttrValue(node, TYPE);            
            if (type == null) type = getNodeAttrValue(node, REF);
            if (type != null) return new TypeDimension(topNodeName,truncateNamespace(type), 1);
        }
        
        // for array types; each comma in the brackets adds a dimension
        value = getNodeAttrValue(node, NAMESPACES_WSDL_ID, ARRAYTYPE);
        if (null != value) {
            value = truncateNamespace(value);
            int startPosition = -1;
            startPosition = value.indexOf(LEFT_BRACKET);
            if (-1 == startPosition) {
              return null;
            }
            int endPosition = -1;
            endPosition = value.indexOf(RIGHT_BRACKET,startPosition);
            if (-1 == endPosition) {
              return null;
            }
            // For "xsd:string[,]" the prefix is cut to give "string[,]", the type is "string", and
            // the one comma gives a count of 2.
            type = value.substring(0, startPosition);
            int count = 1;
            String buf = value.substring(startPosition+1);
            for (int i=0; i<buf.length(); i++) {
                 if (COMMA == buf.charAt(i)) {
                    count += 1;
                 }
            }
            return new TypeDimension(topNodeName, type, count);
        }
        
        // for base-type
        value = getNodeAttrValue( node, TYPE);
        if (null != value) {
            type = truncateNamespace(value);
            return new TypeDimension(topNodeName, type, 0);
        }
        
        // for base-type
        value = getNodeAttrValue(node, BASE);
        if (null != value) {
            type = truncateNamespace(value);
            return new TypeDimension(topNodeName, type, 0);
        }
        
        // for base-type
        value = getNodeAttrValue(node, REF);
        if (null != value) {
            type = truncateNamespace(value);
            return new TypeDimension(topNodeName, type, 0);
        }
        return null;    
      }
 
  /**
   *  Method for truncating the namespace
   */
	private String truncateNamespace(String value) {
    // Cuts everything up to and including the first colon, so "xsd:string" becomes "string".
    if(value == null) return null;
    int position = value.indexOf(COLON);

    if(position > -1)
      return value.substring(position+1);
    else
      return value;
	}
	  
  /**
   *  Get an attribute of a node
   */  
  private String getNodeAttrValue(Node node, String name) {
      return getNodeAttrValue(node, null, name);
  }
  /**
   * A null namespaceURI matches attributes in no namespace, as getNamedItemNS defines. Returns
   * null when the node has no attributes or lacks this one.
   */
  private String getNodeAttrValue(Node node, String namespaceURI, String name) {
	  NamedNodeMap attrs = node.getAttributes();
	  Node    nameNode;
	  String  value;
	  if (null != attrs && attrs.getLength() > 0) {
		  nameNode = attrs.getNamedItemNS(namespaceURI, name);
		  if (null != nameNode) {
			  value = nameNode.getNodeValue();
			  return value;
		  }
	  }
	  return null;
  }
  
  /**
   *  Returns the largest dimension found for each type name
   */
  public Map getTypeDimension() {
		int oldDimension = 0;
		Map map = new HashMap();
		TypeDimension td = null;
		for(int i=0; i< _nameTypeList.size(); i++) {
			td = (TypeDimension)_nameTypeList.get(i);
			if(map.containsKey(td.getName())){
				oldDimension = ((Integer)map.get(td.getName())).intValue();
				if (oldDimension < td.getDimension() ) {
					map.put(td.getName(), new Integer(td.getDimension()));
				}
			}
			else {
				map.put(td.getName(), new Integer(td.getDimension()));
			}
		}
		return map;
  }
      
  /**
   * Writes each entry as name:type:dimension to standard output.
   */
  private void printList() {
	           
            TypeDimension type = null;
            for (int i = 0; i < _nameTypeList.size(); i++) {
                  type = (TypeDimension)_nameTypeList.get(i);
                  System.out.println(type.getName() + ":" + type.getType() + ":" + type.getDimension()); 
            }
      }

	/**
	 * Reads the WSDL at the URI with the javax.wsdl reader and passes its types to the Types
	 * overload, which returns null when there is no types section.
	 */
	public Map getTypeDimension(String uri) throws Exception {
      WSDLFactory factory = WSDLFactory.newInstance();
      WSDLReader wsdlReader = factory.newWSDLReader();
      Definition definition = wsdlReader.readWSDL(uri);
      return getTypeDimension(definition.getTypes());
    }

  /**
   * Each schema is passed to the Element overload. Because the list is cleared only here, each
   * returned map covers all schemas so far, and putAll merges them into one result.
   */
  public Map getTypeDimension(Types types) throws Exception {
    if (types == null) return null;
	_nameTypeList.clear();
	Map map = new HashMap();
    List extElements = types.getExtensibilityElements();
    Iterator itr = extElements.iterator();
    while(itr.hasNext()) {
      ExtensibilityElement element = (ExtensibilityElement)itr.next();
      if(element instanceof Schema || element instanceof UnknownExtensibilityElement && element.getElementType().getLocalPart().equals(SCHEMA)) { 
      	// wsdl4j gives a schema as Schema, other extensions as UnknownExtensibilityElement
      	Map m = getTypeDimension(element instanceof Schema ? ((Schema)element).getElement() : ((UnknownExtensibilityElement)element).getElement());
      	if(null != m) {
      		map.putAll(m);
      	}
      }
    }
    return map;
  }
  /**
   * Returns null for a null element. The name attribute of each element child becomes the
   * topNodeName for everything beneath it.
   */
  public Map getTypeDimension(Element schemaElement) throws Exception {
      if (schemaElement == null) return null;

      
      Map mapTypeDimension = null;
      
      String topNodeName = null;

	  //Evaluate typeDimensions
      NodeList typeList = schemaElement.getChildNodes();
      for (int j = 0; j < typeList.getLength(); j++) {
        if (1 == typeList.item(j).getNodeType()) {
        	topNodeName = getNodeAttrValue(typeList.item(j), null, NAME);
        	makeNameTypeList(topNodeName, (Node)typeList.item(j));
        }
      }     
      analyzeList();
      mapTypeDimension = getTypeDimension();	 
	 
      return mapTypeDimension;
  } 

  /**
   * Expects the first item to be the WSDL types element. Only its first child with local name
   * "schema" is read; when there is no such child the result is an empty map.
   */
  public Map getTypeDimension(NodeList wsdlTypesNodeList) throws Exception {
      if (wsdlTypesNodeList == null || wsdlTypesNodeList.getLength() == 0) return null;
      _nameTypeList.clear();
      
      String topNodeName = null;
     
      //Get the schema items
      wsdlTypesNodeList = wsdlTypesNodeList.item(0).getChildNodes();
      for(int i=0; i< wsdlTypesNodeList.getLength(); i++)
      {
        if ((1 == wsdlTypesNodeList.item(i).getNodeType())
           && (SCHEMA.equals(wsdlTypesNodeList.item(i).getLocalName()))) 
        {
          
          //Evaluate typeDimensions
          NodeList typeList = wsdlTypesNodeList.item(i).getChildNodes();
          for (int j = 0; j < typeList.getLength(); j++) 
          {
              if (1 == typeList.item(j).getNodeType()) 
              {
                  topNodeName = getNodeAttrValue(typeList.item(j), null, NAME);
                  makeNameTypeList(topNodeName, (Node)typeList.item(j));
              }
          }     
          analyzeList();
          break;   
        }       
      } 
        
      return getTypeDimension();
  }    
}
