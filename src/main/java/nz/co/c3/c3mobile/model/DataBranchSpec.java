/*
 * Holds one row of branch, supplier, species, grade, length, piece count and volume figures. Every
 * field defaults to an empty string or zero, never null. The three constants are table names.
 */
package nz.co.c3.c3mobile.model;

public class DataBranchSpec
{

    public static final String TABLE_CART_IN_7_DAYS = "cartin7days";
    public static final String TABLE_CART_IN_NOW = "cartinnow";
    public static final String TABLE_WHARF_STORAGE = "wharfstorage";

    public String branchCode = "";
    public String branchName = "";
    public int branchOrder = 0;
    public String grade = "";
    public double length = 0;
    public String loggingOrgCode = "";
    public int pieceCount = 0;
    public String species = "";
    public String supplierCode = "";
    public String subSupplierCode = "";
    public double volume = 0;
}
