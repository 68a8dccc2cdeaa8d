/*
 * Points every volume query in Common at the cartinnow table.
 */
package nz.co.c3.c3mobile.charts.data;

public class CartInNow extends Common {

    @Override
    public String getDatabaseTableName() {
        return "cartinnow";
    }
}
