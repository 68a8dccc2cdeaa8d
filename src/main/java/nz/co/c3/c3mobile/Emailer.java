/*
 * Builds HTML email bodies from a search result, returning the concatenated HTML of every chosen
 * entry, or an empty string when none is chosen. A log search emits each chosen ticket and looks
 * up its docket by `docketJadeOIDKey`. A docket search walks the chosen dockets directly. For each
 * docket, both builders write the same two tables: the docket fields as one header row and one
 * value row, then its logs. The log header is taken from the first log, and the data rows
 * alternate their shading.
 */
package nz.co.c3.c3mobile;

import nz.co.c3.c3mobile.model.search.DocketLogEntity;
import nz.co.c3.c3mobile.model.search.LogDocketSearchResult;
import nz.co.c3.c3mobile.model.search.LogEntity;
import nz.co.c3.c3mobile.model.search.LogSearchResultEntity;

public class Emailer {

    public static String createBodyForLogSearch(LogDocketSearchResult results) {

        StringBuilder sb = new StringBuilder();

        // Only results flagged `isChosen` appear in the body.
        for (LogSearchResultEntity r : results.logSearchResults) {
            if (r.isChosen) {
                sb.append(String.format("<b>Ticket: %s</b>", r.ticketNumber));

                DocketLogEntity docket = null;
                // A linear search keeps the first docket with a matching key. If none matches,
                // only the ticket heading is written for this result.
                for (DocketLogEntity d : results.dockets) {
                    if (d.docket.docketJadeOIDKey.equals(r.docketJadeOIDKey)) {
                        docket = d;
                        break;
                    }
                }

                if (docket != null){
                    sb.append(String.format("<p>Docket: %s</p>", docket.docket.docketNumber));

                    sb.append("<table border=\"1\" cellpadding=\"1\" cellspacing=\"0\"><tr bgcolor=\"#4472c4\" style=\"color: #ffffff;\">");
                    String[][] fields = docket.docket.toArray();
                    for (String[] f : fields) {
                        // Header cells skip null pairs and null names, while the value row below
                        // skips null values. Each row filters on its own.
                        if (f != null && f[0] != null) {
                            sb.append(String.format("<th>%s</th>", f[0]));
                        }
                    }
                    sb.append("</tr><tr>");

                    for (String[] f : fields) {
                        if (f != null && f[1] != null) {
                            // An empty value becomes &nbsp; so the cell is not left empty.
                            if (f[1].equals("")) {
                                sb.append("<td align=\"center\">&nbsp;</td>");
                            } else {
                                sb.append(String.format("<td align=\"center\">%s</td>", f[1]));
                            }
                        }
                    }
                    sb.append("</tr></table>");

                    sb.append("<p>Logs</p>");
                    sb.append("<table border=\"1\" cellpadding=\"2\" cellspacing=\"0\">");
                    // A docket with no logs gets a single "No Logs" row instead of a header.
                    if (docket.logs.size() > 0) {
                        sb.append("<tr bgcolor=\"#4472c4\" style=\"color: #ffffff;\">");
                        // Column names come from the first log only, so every log's `toArray` is
                        // taken to give its fields in the same order.
                        for (String[] a : docket.logs.get(0).toArray()) {
                            if (a[0] != null) {
                                sb.append(String.format("<th>%s</th>", a[0]));
                            }
                        }
                        sb.append("</tr>");

                        int row = 0;
                        for (LogEntity e : docket.logs) {

                            // Rows are shaded by parity: rows 0, 2, 4 are grey `#d9d9d9` and rows
                            // 1, 3 are white.
                            sb.append(String.format("<tr bgcolor=\"%s\" style=\"color: #222;\">", row % 2 == 0 ? "#d9d9d9" : "#ffffff"));

                            for (String[] a : e.toArray()) {
                                if (a[1] != null) {
                                    // Log values are trimmed before the blank check, so
                                    // whitespace-only values also become &nbsp;.
                                    if (a[1].trim().equals("")) {
                                        sb.append("<td align=\"center\">&nbsp;</td>");
                                    } else {
                                        sb.append(String.format("<td align=\"center\">%s</td>", a[1]));
                                    }
                                }
                            }

                            sb.append("</tr>");

                            row++;
                        }
                    } else {
                        sb.append("<tr><td>No Logs</td></tr>");
                    }

                    sb.append("</table><br><br>");
                }
            }
        }

        return sb.toString();
    }

    public static String createBodyForDocketSearch(LogDocketSearchResult results) {

        StringBuilder sb = new StringBuilder();

        for (DocketLogEntity docket : results.dockets) {
            // Null entries in `dockets` are skipped, as are dockets not chosen.
            if (docket != null && docket.isChosen) {

                sb.append(String.format("<p>Docket: %s</p>", docket.docket.docketNumber));

                sb.append("<table border=\"1\" cellpadding=\"1\" cellspacing=\"0\"><tr bgcolor=\"#4472c4\" style=\"color: #ffffff;\">");
                String[][] fields = docket.docket.toArray();
                for (String[] f : fields) {
                    if (f != null && f[0] != null) {
                        sb.append(String.format("<th>%s</th>", f[0]));
                    }
                }
                sb.append("</tr><tr>");

                for (String[] f : fields) {
                    // Value cells pass the same name check as the header cells, so each header
                    // gets one cell below it. Here the blank test does not trim, unlike the log
                    // rows.
                    if (f != null && f[0] != null) {
                        if (f[1].equals("")) {
                            sb.append("<td align=\"center\">&nbsp;</td>");
                        } else {
                            sb.append(String.format("<td align=\"center\">%s</td>", f[1]));
                        }
                    }
                }
                sb.append("</tr></table>");

                sb.append("<p>Logs</p>");
                sb.append("<table border=\"1\" cellpadding=\"1\" cellspacing=\"0\">");
                if (docket.logs.size() > 0) {
                    sb.append("<tr bgcolor=\"#4472c4\" style=\"color: #fff;\">");
                    for (String[] a : docket.logs.get(0).toArray()) {
                        if (a[0] != null) {
                            sb.append(String.format("<th>%s</th>", a[0]));
                        }
                    }
                    sb.append("</tr>");

                    int row = 0;
                    for (LogEntity e : docket.logs) {

                        sb.append(String.format("<tr bgcolor=\"%s\" style=\"color: #222;\">", row % 2 == 0 ? "#d9d9d9" : "#ffffff"));

                        for (String[] a : e.toArray()) {
                            if (a[1] != null) {
                                // Trimming means whitespace-only log values also become `&nbsp;`.
                                if (a[1].trim().equals("")) {
                                    sb.append("<td align=\"center\">&nbsp;</td>");
                                } else {
                                    sb.append(String.format("<td align=\"center\">%s</td>", a[1]));
                                }
                            }
                        }

                        sb.append("</tr>");

                        row++;
                    }
                } else {
                    // As in the log-search body, an empty log list yields a single "No Logs" row.
                    sb.append("<tr><td>No Logs</td></tr>");
                }

                sb.append("</table><br><br>");
            }
        }

        return sb.toString();
    }
}
