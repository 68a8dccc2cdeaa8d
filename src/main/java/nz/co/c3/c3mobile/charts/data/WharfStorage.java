/*
 * Subclasses Common, changing only the table name to wharfstorage.
 */
package nz.co.c3.c3mobile.charts.data;

public class WharfStorage extends Common {
    @Override
    public String getDatabaseTableName() {
        return "wharfstorage";
    }
}
