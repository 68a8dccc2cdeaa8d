/*
 * Points every volume query in Common at the cartin7days table.
 */
package nz.co.c3.c3mobile.charts.data;

public class CartIn7Days extends Common {

    @Override
    public String getDatabaseTableName() {
        return "cartin7days";
    }

}
