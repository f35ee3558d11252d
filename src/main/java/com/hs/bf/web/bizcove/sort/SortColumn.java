/*
 * Holds one sort key (column name, sort type, order and an optional extra type) and converts it to
 * and from a pipe-delimited string such as "price|n|d". The order is read back as its first
 * lowercase letter, and the database, XML and toggle helpers all build on that letter. SortColumns
 * keeps these in order and parses lists of them.
 */
package com.hs.bf.web.bizcove.sort;

public class SortColumn {
    private String name;
    private String sortType;
    private String sortOrder = "asc";
    private String type;

    public static String Delimiter = "|";

    public SortColumn() {
    }

    public SortColumn(String s) throws SortColumnUnmarshalException {
        unmarshal(s);
    }

    public SortColumn(String name, String sortType, String sortOrder) {
        this.name = name;
        this.sortType = sortType;
        this.sortOrder = sortOrder;
    }

    public SortColumn(String name, String sortType, String sortOrder, String type) {
        this.name = name;
        this.sortType = sortType;
        this.sortOrder = sortOrder;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSortType() {
        return sortType;
    }

    /**
     * "n" in any case gives number; every other value, null included, gives string.
     */
    public String getSortTypeForXML() {
        if ("n".equalsIgnoreCase(sortType))
            return "number";
        return "string";
    }


    public void setSortType(String sortType) {
        this.sortType = sortType;
    }

    /**
     * Only the first letter, lowercased, is returned, so "DESC" and "desc" both give "d"; a null
     * order is first reset to "asc".
     */
    public String getSortOrder() {
        if (null == sortOrder) sortOrder = "asc";
        return sortOrder.toLowerCase().substring(0, 1);
    }

    /**
     * "a" gives "asc" and every other letter gives "desc".
     */
    public String getSortOrderForDatabase() {
        getSortOrder();
        if ("a".equals(getSortOrder()))
            return "asc";
        else
            return "desc";
    }

    public String getSortOrderForXML() {
        getSortOrder();
        if ("a".equals(getSortOrder()))
            return "ascending";
        else
            return "descending";
    }


    public boolean isSortDescending() {
        return ("d".equalsIgnoreCase(getSortOrder()));
    }

    public boolean isSortAscending() {
        return ("a".equalsIgnoreCase(getSortOrder()));
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * Anything not ascending, including an unknown order, becomes "asc".
     */
    public void toggleSortOrder() {
        if (isSortAscending()) {
            setSortOrder("desc");
        } else {
            setSortOrder("asc");
        }
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Example: name "price", type "n", order "DESC" and no type give "price|n|d".
     */
    public String marshal() {
        StringBuffer sb = new StringBuffer();
        sb.append(name)
                .append(Delimiter)
                .append(sortType)
                .append(Delimiter)
                .append(getSortOrder());
        if (null != type) {
            sb.append(Delimiter).append(type);
        }
        return sb.toString();
    }

    public String marshalForDatabase() {
        StringBuffer sb = new StringBuffer();
        sb.append(name)
                .append(" ")
                .append(getSortOrderForDatabase());
        return sb.toString();
    }

    /**
     * A null string leaves every field as it was; "price|n|desc|money" sets all four fields, while
     * "price|n" throws.
     */
    public void unmarshal(String attrs) throws SortColumnUnmarshalException {
        if (null != attrs) {
            // "|" is escaped because split takes a regex; split also drops trailing empty fields,
            // so "a|n|" yields two tokens and is rejected.
            String[] token = attrs.split("\\"+Delimiter);
            if (token.length < 3)
                throw new SortColumnUnmarshalException(attrs);
            name= token[0];
            sortType= token[1];
            sortOrder= token[2];
            if (token.length > 3) {
                type= token[3];
            }
        }
    }

    @Override
    public String toString() {
        return "SortColumn{" +
                "name='" + name + '\'' +
                ", sortType='" + sortType + '\'' +
                ", sortOrder='" + sortOrder + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
