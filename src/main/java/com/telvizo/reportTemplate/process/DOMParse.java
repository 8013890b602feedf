/*
 * Fills an HTML report template held as one jsoup tree, which the constructor parses once and
 * every other method reads or changes. Placeholders are found by CSS selectors on their name,
 * value or type attributes and replaced with plain text, escaped comment text, generated tables or
 * labelled description blocks built from maps. Table and description builders either put their
 * markup into the tree or, when given a writer, stream it to that writer piece by piece and leave
 * the tree alone. writeToFile and getHtml serialize the tree, and flush releases it, after which
 * calls on the instance fail. Lookup failures print a stack trace and skip or return false instead
 * of throwing.
 */
package com.telvizo.reportTemplate.process;

import com.telvizo.copynumber.cnppet.utils.StringUtil;
import com.telvizo.genepanel.utility.Messages;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.text.html.HTML;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.DataNode;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.Elements;

/**
 * Holds one parsed template; every public method works on the same tree, so the calls made on one
 * instance build up a single report.
 */
public class DOMParse {
  /**
   * Parsed template tree, set by a constructor, changed in place by the replace methods and set to
   * null by flush.
   */
  private Document document;

  /**
   * One-shot width switch: only the five-argument replaceVariantTable sets it, and the next table
   * builder that gets past its placeholder lookup narrows its table to 75% and clears it.
   */
  private boolean isCNVLOHReport = false;

  /**
   * The file is read as UTF-8. The fixed base URI only matters for resolving relative links. An
   * IOException is rethrown unchecked, so construction either yields a tree or fails.
   */
  public DOMParse(File file) {
    try {
      document = Jsoup.parse(file, "UTF-8", "http://example.com/");
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /**
   * Same as the File constructor, but takes a path string.
   */
  public DOMParse(String filePath) {
    try {
      document = Jsoup.parse(new File(filePath), "UTF-8", "http://example.com/");
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /**
   * Only reads the title and discards it; the constructor has already built the tree, and this
   * call leaves it unchanged.
   */
  public void parseDocument() {
    document.title();
  }

  /**
   * Each key is an input's name attribute value, and its map value becomes plain text in that
   * input's place. Keys go unquoted into the CSS selector, so they must be simple tokens without
   * spaces, quotes or brackets. If several inputs share a name, only the first is replaced and the
   * rest stay as inputs.
   */
  public void replaceHTMLAttributes(HashMap<String, String> map) {
    Elements tempElements = null;
    for (String key : map.keySet()) {
      tempElements =
          document.select(HTML.Tag.INPUT + "[" + HTML.Attribute.NAME + "=" + key + "]");
      // A key with no matching input prints a stack trace and the loop moves on, so one missing
      // field does not stop the others.
      if (tempElements == null || tempElements.size() == 0) {
        new Exception(Messages.getMessage(151878))
            .printStackTrace();
        continue;
      }
      // jsoup escapes a TextNode when it serializes it, so a value such as a<b shows as text, not
      // markup. The empty second argument is the base URI.
      tempElements
          .get(0)
          .replaceWith(
              new TextNode(map.get(key), ""));

    }
  }

  /**
   * Uses the same name lookup as replaceHTMLAttributes, but for textarea elements, and keeps the
   * layout of the value: tabs and line breaks become visible spacing and breaks.
   */
  public void replaceHTMLFreeComments(HashMap<String, String> map) {
    Elements tempElements = null;
    for (String key : map.keySet()) {
      tempElements =
          document.select(HTML.Tag.TEXTAREA + "[" + HTML.Attribute.NAME + "=" + key + "]");
      if (tempElements == null || tempElements.size() == 0) {
        new Exception(Messages.getMessage(151878))
            .printStackTrace();
        continue;
      }
      // Escaping runs first, so the supplied text cannot add tags. Only then are tabs turned into
      // eleven non-breaking-space entities and newlines into br tags. The result goes into a
      // DataNode, which jsoup writes out raw, so the added entities and tags are not escaped a
      // second time. Example: "x<y" then a tab, "z", a newline, "w" becomes x&lt;y, eleven &nbsp;,
      // z, <br/>, w. A carriage return before a newline stays in the text.
      tempElements
          .get(0)
          .replaceWith(
              new DataNode(StringEscapeUtils.escapeHtml(map.get(key)).replaceAll(
                  "\t",
                  "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;")
                  .replaceAll("\n",
                      "<" +
                          HTML.Tag.BR.toString() + "/>"),
                  ""));

    }
  }

  /**
   * A stricter form of replaceHTMLAttributes: the input must carry both the name and the type
   * MarkedAttribute, and exactly one input may match. With zero or several matches every such
   * input is left untouched and only a stack trace is printed.
   */
  public void replaceAttributes(HashMap<String, String> map) {
    Elements tempElements = null;
    for (String key : map.keySet()) {
      tempElements =
          document.select(HTML.Tag.INPUT + "[" + HTML.Attribute.NAME + "=" + key + "]" + "[" +
              HTML.Attribute.TYPE + "=MarkedAttribute]");
      if (tempElements == null || tempElements.size() != 1) {
        new Exception(Messages.getMessage(151878))
            .printStackTrace();
        continue;
      }
      tempElements
          .get(0)
          .replaceWith(
              new TextNode(map.get(key), ""));
    }
  }

  /**
   * Counterpart of replaceHTMLFreeComments for inputs typed FREE_COMMENTS. It uses the same
   * escaping and tab and newline handling, and the same exactly-one-match rule as
   * replaceAttributes.
   */
  public void replaceFreeComments(HashMap<String, String> map) {
    Elements tempElements = null;
    for (String key : map.keySet()) {
      tempElements =
          document.select(HTML.Tag.INPUT + "[" + HTML.Attribute.NAME + "=" + key + "]" + "[" +
              HTML.Attribute.TYPE + "=FREE_COMMENTS]");
      if (tempElements == null || tempElements.size() != 1) {
        new Exception(Messages.getMessage(151878))
            .printStackTrace();
        continue;
      }
      tempElements
          .get(0)
          .replaceWith(
              new DataNode(StringEscapeUtils.escapeHtml(map.get(key)).replaceAll(
                  "\t",
                  "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;")
                  .replaceAll("\n",
                      "<" +
                          HTML.Tag.BR.toString() + "/>"),
                  ""));
    }
  }

  /**
   * Builds a table from a list of rows, each a map from column name to cell value, with columns
   * giving the order. The placeholder is the single table whose value is TranslocationTable; with
   * zero or several such tables it returns false and produces nothing. A null writer puts the
   * result into the tree. Otherwise the markup is streamed to the writer row by row and the tree
   * is not changed. Returns true once the table is built.
   */
  public boolean replaceTranslocationTable(List<Map<String, String>> arrayMap,
      List<String> columns,
      BufferedWriter writer) {
    Elements tempElements = null;
    tempElements =
        document
            .select(HTML.Tag.TABLE + "[" + HTML.Attribute.VALUE + "=TranslocationTable]");
    if (tempElements == null || tempElements.size() != 1) {
      new Exception("Invalid tables with id found. Invalid HTML").printStackTrace();
      return false;
    }
    Element documentElement = tempElements.get(0);

    // Holds markup not yet delivered. In writer mode it is emptied after every row, so it never
    // grows past the opening tag plus one row.
    final StringBuffer htmlTableString =
        new StringBuffer(
            "<" + HTML.Tag.TABLE + " " + HTML.Attribute.BORDER + "=0 " + HTML.Attribute.WIDTH
                + "=100% ");

    int rowCount = arrayMap.size();
    int columnCount = columns.size();
    String columnWidth = "width:99%;";
    // Reading the flag also clears it, so the narrower width applies to this one table.
    if (isCNVLOHReport) {
      columnWidth = "width:75%;";
      isCNVLOHReport = false;
    }
    // Completes the still-open table start tag begun above; the tag itself is closed by the next
    // append.
    htmlTableString
        .append(HTML.Attribute.STYLE + "='" + columnWidth + ";" + "table-layout:auto" +
            ";' ");
    htmlTableString.append(">");
    int currentRenderingRow = 0;
    int currentRenderingColumn = 0;
    Map<String, String> tempMap = null;
    // All header cells share this base style; the first and last header cells add rounded outer
    // corners on the left and right.
    String headerMarginSpacePadding =
        "padding:5px;height:70px;text-align:left;color:#FFF;font-size:20;font-weight:normal;"
            + "background-color:#9FD172;";
    String firstColumnHeaderMarginSpacePadding =
        "border-top-left-radius:15px;border-bottom-left-radius:15px;" +
            headerMarginSpacePadding;
    String lastColumnHeaderMarginSpacePadding =
        "border-top-right-radius:15px;border-bottom-right-radius:15px;" +
            headerMarginSpacePadding;
    // The two data-row styles differ only in background color and alternate by row index further
    // down.
    String rowEvenPiMarginSpacePadding =
        "height: 30px;background-color:#ebf4ff;width:auto;min-width:50px;word-break: break-word;font-size:20;padding: 5px;";
    String rowOddPiMarginSpacePadding =
        "height: 30px;background-color:#E0EBCC;width:auto;min-width:50px;word-break: break-word;font-size:20;padding: 5px;";
    String currentRenderingPi = null;
    boolean isHeaderRowFlag = false;
    // One loop serves both the header and the data. Row 0 is first visited in header mode to emit
    // column names, and after the last header cell the index is set to -1, so the loop's increment
    // brings it back to 0 as data. Example with two rows and three columns: a header tr, then data
    // rows 0 and 1, three tr elements in all. With an empty row list the loop never runs, so not
    // even a header appears.
    for (; currentRenderingRow < rowCount; currentRenderingRow++) {
      tempMap = arrayMap.get(currentRenderingRow);
      if (currentRenderingRow == 0 && isHeaderRowFlag == false) {
        htmlTableString
            .append("<" + HTML.Tag.TR + " class='VARIANT_TABLE_HEADER_CLASS'" +
                ">");
      } else {
        htmlTableString.append("<" + HTML.Tag.TR + ">");
      }
      // The column index is declared outside this loop, so it is reset at the bottom of the outer
      // loop and not in the for header.
      for (; currentRenderingColumn < columnCount; currentRenderingColumn++) {
        if (currentRenderingRow == 0 && isHeaderRowFlag == false) {
          String currentElement = columns.get(currentRenderingColumn);
          if (currentElement.equalsIgnoreCase("CHROM")) {
            currentElement = StringUtils.capitalize("chr");
          }
          currentElement = updateColumnNameForLengthAdjustment(currentElement);
          // With a single column this first branch wins, so only the left corners are rounded.
          if (currentRenderingColumn == 0) {
            htmlTableString
                .append("<" + HTML.Tag.TH + " " + HTML.Attribute.STYLE + "='" +
                    firstColumnHeaderMarginSpacePadding + "'>" + currentElement +
                    "</" + HTML.Tag.TH + ">");
          } else if (currentRenderingColumn == (columnCount - 1)) {
            htmlTableString
                .append("<" + HTML.Tag.TH + " " + HTML.Attribute.STYLE + "='" +
                    lastColumnHeaderMarginSpacePadding + "'>" +
                    currentElement + "</" + HTML.Tag.TH + ">");
          } else {
            htmlTableString
                .append("<" + HTML.Tag.TH + " " + HTML.Attribute.STYLE + "='" +
                    headerMarginSpacePadding + "'>" + currentElement + "</" +
                    HTML.Tag.TH + ">");
          }
          // header done: restart at the first row to render the data rows
          if (currentRenderingColumn == (columnCount - 1)) {
            isHeaderRowFlag = true;
            currentRenderingRow = -1;
          }
        } else {
          // A missing or null value gives an empty cell. Values are inserted without escaping, so
          // any markup in them reaches the output as markup.
          String currentElement =
              tempMap.get(columns.get(currentRenderingColumn)) == null ? ""
                  : tempMap.get(columns.get(currentRenderingColumn));
          // The gene column is recognised by comparing with a message lookup, not a literal column
          // name.
          if (columns.get(currentRenderingColumn).equals(
              Messages.getMessage(
                  "GENE"))) {
            // A limit of 11 gives at most eleven pieces, and the eleventh holds all the remaining
            // text. Example: "TP53:NM_1,chr7:100-200" becomes TP53 and chr7:100-200. The second
            // entry stays whole because it starts with chr and the part after its colon contains a
            // hyphen.
            String[] currentColumnSplit = currentElement.split(",", 11);
            for (int j = 0; j < currentColumnSplit.length; j++) {
              String[] geneSplit = currentColumnSplit[j].split(":");
              // keep "chr...:start-end" entries whole, cut the rest at ':'
              if ((geneSplit.length <= 1) || geneSplit[1].isEmpty() ||
                  !geneSplit[1].contains("-") ||
                  !currentColumnSplit[j].toLowerCase().startsWith("chr")) {
                currentColumnSplit[j] = geneSplit[0];
              }
            }
            // When there are eleven pieces the last becomes "...", so at most ten entries show; a
            // list of exactly eleven entries also ends in the ellipsis.
            if (currentColumnSplit.length == 11) {
              currentColumnSplit[10] = "...";
            }
            currentElement =
                StringUtil.join(",", currentColumnSplit);
          }
          // Index 0 is even, so the first data row takes the style stored in
          // rowOddPiMarginSpacePadding; the style names count rows from one.
          if (currentRenderingRow % 2 != 0) {
            currentRenderingPi = rowEvenPiMarginSpacePadding;
          } else {
            currentRenderingPi = rowOddPiMarginSpacePadding;
          }
          htmlTableString
              .append("<" + HTML.Tag.TD + " " + HTML.Attribute.STYLE + "='" +
                  currentRenderingPi + "'>" + currentElement + "</" +
                  HTML.Tag.TD + ">");
        }
      }
      // In writer mode each finished row is flushed. The first flush also carries the table's
      // opening tag, because the header is row one of the output.
      htmlTableString.append("</" + HTML.Tag.TR + ">");
      if (writer != null) {
        writeHtmlTextToFile(writer, htmlTableString);
      }
      // Columns restart for the next row, including the data pass of index 0 right after the
      // header.
      currentRenderingColumn = 0;
    }
    htmlTableString.append("</" + HTML.Tag.TABLE + ">");
    // The generated table replaces the placeholder's children, so it ends up nested inside the
    // placeholder table element, and the action attribute is set on the placeholder itself.
    if (writer == null) {
      documentElement.html(htmlTableString.toString());
      documentElement.attr(HTML.Attribute.ACTION.toString(), "previewClinicalReport");
    } else {
      // By this point only the closing table tag is left in the buffer to send.
      writeHtmlTextToFile(writer, htmlTableString);
    }
    tempMap = null;
    return true;
  }

  /**
   * Same algorithm as replaceTranslocationTable, but for the single table whose value is CNVTable.
   * Header labels, gene shortening, row styles and streaming all behave the same, and no numbers
   * are rounded.
   */
  public boolean replaceCNVTable(List<Map<String, String>> arrayMap, List<String> columns,
      BufferedWriter writer) {
    Elements tempElements = null;
    tempElements =
        document.select(HTML.Tag.TABLE + "[" + HTML.Attribute.VALUE + "=CNVTable]");
    if (tempElements == null || tempElements.size() != 1) {
      new Exception("Invalid tables with id found. Invalid HTML").printStackTrace();
      return false;
    }
    Element documentElement = tempElements.get(0);

    final StringBuffer htmlTableString =
        new StringBuffer(
            "<" + HTML.Tag.TABLE + " " + HTML.Attribute.BORDER + "=0 " + HTML.Attribute.WIDTH
                + "=100% ");

    int rowCount = arrayMap.size();
    int columnCount = columns.size();
    String columnWidth = "width:99%;";
    // As in the other builders, the flag is consumed here and affects only this table.
    if (isCNVLOHReport) {
      columnWidth = "width:75%;";
      isCNVLOHReport = false;
    }
    htmlTableString
        .append(HTML.Attribute.STYLE + "='" + columnWidth + ";" + "table-layout:auto" +
            ";' ");
    htmlTableString.append(">");
    int currentRenderingRow = 0;
    int currentRenderingColumn = 0;
    Map<String, String> tempMap = null;
    String headerMarginSpacePadding =
        "padding:5px;height:70px;text-align:left;color:#FFF;font-size:20;font-weight:normal;"
            + "background-color:#9FD172;";
    String firstColumnHeaderMarginSpacePadding =
        "border-top-left-radius:15px;border-bottom-left-radius:15px;" +
            headerMarginSpacePadding;
    String lastColumnHeaderMarginSpacePadding =
        "border-top-right-radius:15px;border-bottom-right-radius:15px;" +
            headerMarginSpacePadding;
    String rowEvenPiMarginSpacePadding =
        "height: 30px;background-color:#ebf4ff;width:auto;min-width:50px;word-break: break-word;font-size:20;padding: 5px;";
    String rowOddPiMarginSpacePadding =
        "height: 30px;background-color:#E0EBCC;width:auto;min-width:50px;word-break: break-word;font-size:20;padding: 5px;";
    String currentRenderingPi = null;
    boolean isHeaderRowFlag = false;
    // The header pass and the reset to -1 work as in the translocation table, so the output is one
    // header row followed by one tr per map.
    for (; currentRenderingRow < rowCount; currentRenderingRow++) {
      tempMap = arrayMap.get(currentRenderingRow);
      if (currentRenderingRow == 0 && isHeaderRowFlag == false) {
        htmlTableString
            .append("<" + HTML.Tag.TR + " class='VARIANT_TABLE_HEADER_CLASS'" +
                ">");
      } else {
        htmlTableString.append("<" + HTML.Tag.TR + ">");
      }
      for (; currentRenderingColumn < columnCount; currentRenderingColumn++) {
        if (currentRenderingRow == 0 && isHeaderRowFlag == false) {
          String currentElement = columns.get(currentRenderingColumn);
          if (currentElement.equalsIgnoreCase("CHROM")) {
            currentElement = StringUtils.capitalize("chr");
          }
          currentElement = updateColumnNameForLengthAdjustment(currentElement);
          if (currentRenderingColumn == 0) {
            htmlTableString
                .append("<" + HTML.Tag.TH + " " + HTML.Attribute.STYLE + "='" +
                    firstColumnHeaderMarginSpacePadding + "'>" + currentElement +
                    "</" + HTML.Tag.TH + ">");
          } else if (currentRenderingColumn == (columnCount - 1)) {
            htmlTableString
                .append("<" + HTML.Tag.TH + " " + HTML.Attribute.STYLE + "='" +
                    lastColumnHeaderMarginSpacePadding + "'>" +
                    currentElement + "</" + HTML.Tag.TH + ">");
          } else {
            htmlTableString
                .append("<" + HTML.Tag.TH + " " + HTML.Attribute.STYLE + "='" +
                    headerMarginSpacePadding + "'>" + currentElement + "</" +
                    HTML.Tag.TH + ">");
          }
          // header done: restart at the first row to render the data rows
          if (currentRenderingColumn == (columnCount - 1)) {
            isHeaderRowFlag = true;
            currentRenderingRow = -1;
          }
        } else {
          String currentElement =
              tempMap.get(columns.get(currentRenderingColumn)) == null ? ""
                  : tempMap.get(columns.get(currentRenderingColumn));
          if (columns.get(currentRenderingColumn).equals(
              Messages.getMessage(
                  "GENE"))) {
            // Gene lists are shortened to ten entries plus an ellipsis, and non-locus entries are
            // cut at their first colon.
            String[] currentColumnSplit = currentElement.split(",", 11);
            for (int j = 0; j < currentColumnSplit.length; j++) {
              String[] geneSplit = currentColumnSplit[j].split(":");
              // keep "chr...:start-end" entries whole, cut the rest at ':'
              if ((geneSplit.length <= 1) || geneSplit[1].isEmpty() ||
                  !geneSplit[1].contains("-") ||
                  !currentColumnSplit[j].toLowerCase().startsWith("chr")) {
                currentColumnSplit[j] = geneSplit[0];
              }
            }
            if (currentColumnSplit.length == 11) {
              currentColumnSplit[10] = "...";
            }
            currentElement =
                StringUtil.join(",", currentColumnSplit);
          }
          // Alternation is by data index: even indices, starting with the first row, use the style
          // named odd.
          if (currentRenderingRow % 2 != 0) {
            currentRenderingPi = rowEvenPiMarginSpacePadding;
          } else {
            currentRenderingPi = rowOddPiMarginSpacePadding;
          }
          htmlTableString
              .append("<" + HTML.Tag.TD + " " + HTML.Attribute.STYLE + "='" +
                  currentRenderingPi + "'>" + currentElement + "</" +
                  HTML.Tag.TD + ">");
        }
      }
      htmlTableString.append("</" + HTML.Tag.TR + ">");
      if (writer != null) {
        writeHtmlTextToFile(writer, htmlTableString);
      }
      currentRenderingColumn = 0;
    }
    htmlTableString.append("</" + HTML.Tag.TABLE + ">");
    // Without a writer the placeholder is filled and marked with the action attribute; with one,
    // the tree is untouched.
    if (writer == null) {
      documentElement.html(htmlTableString.toString());
      documentElement.attr(HTML.Attribute.ACTION.toString(), "previewClinicalReport");
    } else {
      writeHtmlTextToFile(writer, htmlTableString);
    }
    tempMap = null;
    return true;
  }

  /**
   * Uses a font size of 20 for header and data cells.
   */
  public boolean replaceVariantTable(List<Map<String, String>> arrayMap, List<String> columns,
      BufferedWriter writer) {
    return replaceVariantTable(arrayMap, columns, writer, 20);
  }

  /**
   * Builds a table into the single table whose value is VariantTable, like
   * replaceTranslocationTable but with a caller-chosen font size, extra header widths for CHROM
   * and POS, and three-decimal rounding of score columns. Returns false without touching the width
   * flag when the placeholder is missing or repeated.
   */
  public boolean replaceVariantTable(List<Map<String, String>> arrayMap, List<String> columns,
      BufferedWriter writer, int fontSize) {
    Elements tempElements = null;
    tempElements =
        document.select(HTML.Tag.TABLE + "[" + HTML.Attribute.VALUE + "=VariantTable]");
    if (tempElements == null || tempElements.size() != 1) {
      new Exception("Invalid tables with id found. Invalid HTML").printStackTrace();
      return false;
    }
    Element documentElement = tempElements.get(0);

    final StringBuffer htmlTableString =
        new StringBuffer(
            "<" + HTML.Tag.TABLE + " " + HTML.Attribute.BORDER + "=0 " + HTML.Attribute.WIDTH
                + "=100% ");

    int rowCount = arrayMap.size();
    int columnCount = columns.size();
    String columnWidth = "width:99%;";
    if (isCNVLOHReport) {
      columnWidth = "width:75%;";
      isCNVLOHReport = false;
    }
    htmlTableString
        .append(HTML.Attribute.STYLE + "='" + columnWidth + ";" + "table-layout:auto" +
            ";' ");
    htmlTableString.append(">");
    int currentRenderingRow = 0;
    int currentRenderingColumn = 0;
    Map<String, String> tempMap = null;
    // fontSize is added to the header and both data-row styles as a bare number, so one argument
    // sets all three.
    String headerMarginSpacePadding =
        "padding:5px;height:70px;text-align:left;color:#FFF;font-size:" + fontSize +
            ";font-weight:normal;"
            + "background-color:#9FD172;";
    String firstColumnHeaderMarginSpacePadding =
        "border-top-left-radius:15px;border-bottom-left-radius:15px;" +
            headerMarginSpacePadding;
    String lastColumnHeaderMarginSpacePadding =
        "border-top-right-radius:15px;border-bottom-right-radius:15px;" +
            headerMarginSpacePadding;
    String rowEvenPiMarginSpacePadding =
        "height: 30px;background-color:#ebf4ff;width:auto;min-width:50px;word-break: break-word;font-size:"
            + fontSize + ";padding: 5px;";
    String rowOddPiMarginSpacePadding =
        "height: 30px;background-color:#E0EBCC;width:auto;min-width:50px;word-break: break-word;font-size:"
            + fontSize + ";padding: 5px;";
    String currentRenderingPi = null;
    boolean isHeaderRowFlag = false;
    for (; currentRenderingRow < rowCount; currentRenderingRow++) {
      tempMap = arrayMap.get(currentRenderingRow);
      if (currentRenderingRow == 0 && isHeaderRowFlag == false) {
        htmlTableString
            .append("<" + HTML.Tag.TR + " class='VARIANT_TABLE_HEADER_CLASS'" +
                ">");
      } else {
        htmlTableString.append("<" + HTML.Tag.TR + ">");
      }
      for (; currentRenderingColumn < columnCount; currentRenderingColumn++) {
        if (currentRenderingRow == 0 && isHeaderRowFlag == false) {
          String currentElement = columns.get(currentRenderingColumn);
          if (currentElement.equalsIgnoreCase("CHROM")) {
            currentElement = StringUtils.capitalize("chr");
            // This appends to the first-column style, which only column 0 uses. It shows only when
            // CHROM is the first column; CHROM in a later column changes a style that no later
            // header cell reads.
            firstColumnHeaderMarginSpacePadding =
                firstColumnHeaderMarginSpacePadding + "width:1%;";
          }
          // Recomputed for each column, so the POS width does not carry into later headers, and it
          // shows only when POS is neither the first nor the last column.
          String middleColumnHeaderMarginSpacePadding = headerMarginSpacePadding;
          if (currentElement.equalsIgnoreCase("POS")) {
            middleColumnHeaderMarginSpacePadding = headerMarginSpacePadding + "width:10%;";
          }
          // Runs after the CHROM rename, so a CHROM header is the three-character Chr and is never
          // split.
          currentElement = updateColumnNameForLengthAdjustment(currentElement);
          if (currentRenderingColumn == 0) {
            htmlTableString
                .append("<" + HTML.Tag.TH + " " + HTML.Attribute.STYLE + "='" +
                    firstColumnHeaderMarginSpacePadding + "'>" + currentElement +
                    "</" + HTML.Tag.TH + ">");
          } else if (currentRenderingColumn == (columnCount - 1)) {
            htmlTableString
                .append("<" + HTML.Tag.TH + " " + HTML.Attribute.STYLE + "='" +
                    lastColumnHeaderMarginSpacePadding + "'>" +
                    currentElement + "</" + HTML.Tag.TH + ">");
          } else {
            htmlTableString
                .append("<" + HTML.Tag.TH + " " + HTML.Attribute.STYLE + "='" +
                    middleColumnHeaderMarginSpacePadding + "'>" + currentElement + "</" +
                    HTML.Tag.TH + ">");
          }
          // header done: restart at the first row to render the data rows
          if (currentRenderingColumn == (columnCount - 1)) {
            isHeaderRowFlag = true;
            currentRenderingRow = -1;
          }
        } else {
          String currentElement =
              tempMap.get(columns.get(currentRenderingColumn)) == null ? ""
                  : tempMap.get(columns.get(currentRenderingColumn));
          if (columns.get(currentRenderingColumn).equals(
              Messages.getMessage(
                  "GENE"))) {
            String[] currentColumnSplit = currentElement.split(",", 11);
            for (int j = 0; j < currentColumnSplit.length; j++) {
              String[] geneSplit = currentColumnSplit[j].split(":");
              // keep "chr...:start-end" entries whole, cut the rest at ':'
              if ((geneSplit.length <= 1) || geneSplit[1].isEmpty() ||
                  !geneSplit[1].contains("-") ||
                  !currentColumnSplit[j].toLowerCase().startsWith("chr")) {
                currentColumnSplit[j] = geneSplit[0];
              }
            }
            if (currentColumnSplit.length == 11) {
              currentColumnSplit[10] = "...";
            }
            currentElement =
                StringUtil.join(",", currentColumnSplit);
          }

          // Score columns, one found by a message key and three by message ids, are rounded to
          // three decimals: parse as float, scale by 1000, round to a long and divide back.
          // Example: "0.12345" gives 123.45, rounds to 123 and shows "0.123"; "2" shows "2.0".
          // Values of ten million or more print in E notation. Empty text stays empty, and other
          // non-numeric text throws NumberFormatException out of this method.
          if (columns.get(currentRenderingColumn).equals(
              Messages.getMessage("LOGRATIOORLOHSCORE")) ||
              columns.get(currentRenderingColumn).equals(
                  Messages.getMessage(152678)) ||
              columns.get(currentRenderingColumn).equals(
                  Messages.getMessage(152686)) ||
              columns.get(currentRenderingColumn).equals(
                  Messages.getMessage(152687))) {
            currentElement = currentElement.isEmpty() ? currentElement :
                String.valueOf(Math.round(Float.parseFloat(currentElement) * 1000.0) / 1000.0);
          }

          // The first data row, index 0, gets the style named odd, as in the other table builders.
          if (currentRenderingRow % 2 != 0) {
            currentRenderingPi = rowEvenPiMarginSpacePadding;
          } else {
            currentRenderingPi = rowOddPiMarginSpacePadding;
          }
          htmlTableString
              .append("<" + HTML.Tag.TD + " " + HTML.Attribute.STYLE + "='" +
                  currentRenderingPi + "'>" + currentElement + "</" +
                  HTML.Tag.TD + ">");
        }
      }
      htmlTableString.append("</" + HTML.Tag.TR + ">");
      // Each row is streamed as soon as it is complete, so a large table needs little memory in
      // writer mode.
      if (writer != null) {
        writeHtmlTextToFile(writer, htmlTableString);
      }
      currentRenderingColumn = 0;
    }
    htmlTableString.append("</" + HTML.Tag.TABLE + ">");
    // In tree mode the new table goes inside the placeholder, which also gets the action
    // attribute.
    if (writer == null) {
      documentElement.html(htmlTableString.toString());
      documentElement.attr(HTML.Attribute.ACTION.toString(), "previewClinicalReport");
    } else {
      writeHtmlTextToFile(writer, htmlTableString);
    }
    tempMap = null;
    return true;
  }

  /**
   * Breaks long column names without spaces so that the header can wrap.
   */
  private String updateColumnNameForLengthAdjustment(String fieldValue) {
    String updatedValue = fieldValue;
    // Names of 15 characters or fewer, and names that already contain a space, are returned
    // unchanged.
    int wordLenthSize = 15;
    if (fieldValue.length() > wordLenthSize && !fieldValue.contains(" ")) {
      // Underscores take priority over hyphens, and every occurrence is replaced:
      // LONG_COLUMN_NAME_X becomes LONG COLUMN NAME X, and a name with both keeps its hyphens.
      if (fieldValue.contains("_")) {
        updatedValue = fieldValue.replace("_", " ");
      } else if (fieldValue.contains("-")) {
        updatedValue = fieldValue.replace("-", " ");
      } else {
        // Names with no separator are cut into 15-character pieces. Example, 20 characters:
        // counter 15 is below 20, so characters 0 to 15 are added with a space; counter becomes 30
        // and the loop ends.
        StringBuilder sb = new StringBuilder();
        int counter = wordLenthSize;
        for (; counter < fieldValue.length(); counter += wordLenthSize) {
          sb.append(fieldValue.substring(counter - wordLenthSize, counter));
          sb.append(" ");
        }
        // The loop stops once counter reaches the length, so the final piece of 1 to 15 characters
        // is added here. In the 20-character example that is characters 15 to 20, giving two
        // words.
        if (fieldValue.length() <= counter) {
          sb.append(fieldValue.substring(counter - wordLenthSize, fieldValue.length()));
        }
        updatedValue = sb.toString().trim();
      }

    }
    return updatedValue;
  }

  /**
   * Fills the single img inside the paragraph whose value is VARIANT_DESCRIPTION_TABLE with
   * labelled descriptions. Each map key has the form label|color and its value is the description;
   * both go in as raw markup. Entries appear in the map's key iteration order, so the caller's map
   * type decides the order.
   */
  public void replaceVariantDescriptionTable(Map<String, String> hashMapVariantDescription,
      BufferedWriter writer) {
    Elements tempElements = null;
    tempElements =
        document.select(
            HTML.Tag.P + "[" + HTML.Attribute.VALUE + "=VARIANT_DESCRIPTION_TABLE]").select(
            HTML.Tag.IMG.toString());
    // If the img is missing or repeated, a stack trace is printed and nothing changes.
    if (tempElements == null || tempElements.size() != 1) {
      new Exception(Messages.getMessage(151879))
          .printStackTrace();
      return;
    }
    Element nodeImg = tempElements.get(0);
    String colorCode;
    String popupWindowMarginSpacePadding =
        "background: #ebf4ff;padding: 10px;";
    String descriptionLabelMarginSpacePadding =
        "padding:10px;padding-bottom:0px;";
    final StringBuffer htmlTableString =
        new StringBuffer("<" + HTML.Tag.DIV + " " + HTML.Attribute.STYLE + "='" +
            popupWindowMarginSpacePadding + "'>");
    Set<String> keySet = hashMapVariantDescription.keySet();
    String[] keyDescriptionSplit = null;
    String description = "";
    int size = hashMapVariantDescription.size();
    // An empty map returns here, after the lookup, leaving the img in place and writing nothing to
    // the writer.
    if (size <= 0) {
      return;
    }
    for (String keyDescription : keySet) {
      // split takes a regex, so the pipe is escaped. "Label|c" gives the label Label and the color
      // c. A key without a pipe yields one piece, so the index below fails and the color becomes
      // empty.
      keyDescriptionSplit = keyDescription.split("\\|");
      description = hashMapVariantDescription.get(keyDescription);
      try {
        colorCode = keyDescriptionSplit[1];
      } catch (Exception e) {
        colorCode = "";
      }
      // The label is drawn as a rounded inline badge with the key's color as its background,
      // followed by the description in its own padded block.
      final String labelDescriptionMarginSpacePadding =
          "background:" + colorCode +
              ";border-radius:13px;font-weight: bold;line-height:25px;padding:5px;margin-top: 20px;display:inline-block;";
      htmlTableString
          .append("<" + HTML.Tag.DIV + " " + HTML.Attribute.STYLE + "='" +
              labelDescriptionMarginSpacePadding + "'>");
      htmlTableString.append(keyDescriptionSplit[0]);
      htmlTableString.append("</" + HTML.Tag.DIV + ">");
      htmlTableString
          .append("<" + HTML.Tag.DIV + " " + HTML.Attribute.STYLE + "='" +
              descriptionLabelMarginSpacePadding +
              "'>");
      htmlTableString.append(description);
      htmlTableString.append("</" + HTML.Tag.DIV + ">");
      // In writer mode each entry is sent as soon as it is complete; the first send also carries
      // the outer opening div.
      if (writer != null) {
        writeHtmlTextToFile(writer, htmlTableString);
      }
    }
    htmlTableString.append("</" + HTML.Tag.DIV + ">");
    // The img element is renamed to div and filled with the block, and its existing attributes
    // remain on it.
    if (writer == null) {
      nodeImg.tagName(HTML.Tag.DIV.toString());
      nodeImg.html(htmlTableString.toString());
    } else {
      writeHtmlTextToFile(writer, htmlTableString);
    }
  }

  /**
   * Same as replaceVariantDescriptionTable, but targets the img inside the paragraph whose value
   * is VARIANT_DESCRIPTION_NOT_FOUND_TABLE. Key format, color fallback, empty-map return and
   * writer handling are identical.
   */
  public void replaceNotFoundVariantDescriptionTable(Map<String, String> hashMapVariantDescription,
      BufferedWriter writer) {
    Elements tempElements = null;
    tempElements =
        document
            .select(
                HTML.Tag.P + "[" + HTML.Attribute.VALUE +
                    "=VARIANT_DESCRIPTION_NOT_FOUND_TABLE]").select(
                HTML.Tag.IMG.toString());
    if (tempElements == null || tempElements.size() != 1) {
      new Exception(Messages.getMessage(151879))
          .printStackTrace();
      return;
    }
    Element nodeImg = tempElements.get(0);
    String popupWindowMarginSpacePadding =
        "background: #ebf4ff;padding: 10px;";
    String descriptionLabelMarginSpacePadding =
        "padding:10px;padding-bottom:0px;";
    final StringBuffer htmlTableString =
        new StringBuffer("<" + HTML.Tag.DIV + " " + HTML.Attribute.STYLE + "='" +
            popupWindowMarginSpacePadding + "'>");
    Set<String> keySet = hashMapVariantDescription.keySet();
    String[] keyDescriptionSplit = null;
    String description = "";
    int size = hashMapVariantDescription.size();
    // As in the found table, an empty map leaves the img and the writer untouched.
    if (size <= 0) {
      return;
    }
    for (String keyDescription : keySet) {
      keyDescriptionSplit = keyDescription.split("\\|");
      description = hashMapVariantDescription.get(keyDescription);
      String colorCode = null;
      try {
        // A missing color part is caught here and replaced with an empty background.
        colorCode = keyDescriptionSplit[1];
      } catch (Exception e) {
        colorCode = "";
      }
      final String labelDescriptionMarginSpacePadding =
          "background:" + colorCode +
              ";border-radius:13px;font-weight: bold;line-height:25px;padding:5px;margin-top: 20px;display:inline-block;";
      htmlTableString
          .append("<" + HTML.Tag.DIV + " " + HTML.Attribute.STYLE + "='" +
              labelDescriptionMarginSpacePadding + "'>");
      htmlTableString.append(keyDescriptionSplit[0]);
      htmlTableString.append("</" + HTML.Tag.DIV + ">");
      htmlTableString
          .append("<" + HTML.Tag.DIV + " " + HTML.Attribute.STYLE + "='" +
              descriptionLabelMarginSpacePadding +
              "'>");
      htmlTableString.append(description);
      htmlTableString.append("</" + HTML.Tag.DIV + ">");
      if (writer != null) {
        writeHtmlTextToFile(writer, htmlTableString);
      }
    }
    htmlTableString.append("</" + HTML.Tag.DIV + ">");
    // Tree mode replaces the img with a div holding the entries; writer mode only emits the
    // closing div at this point.
    if (writer == null) {
      nodeImg.tagName(HTML.Tag.DIV.toString());
      nodeImg.html(htmlTableString.toString());
    } else {
      writeHtmlTextToFile(writer, htmlTableString);
    }
  }

  /**
   * Sends the buffer to the writer and then empties it. Clearing happens only after a successful
   * write, so after an IOException, which is printed rather than thrown, the text stays in the
   * buffer and goes out with the next chunk. The writer is neither flushed nor closed, so the
   * caller keeps ownership of it.
   */
  private void writeHtmlTextToFile(BufferedWriter writer, final StringBuffer htmlTableString) {
    try {
      writer.write(htmlTableString.toString());
      htmlTableString.delete(0, htmlTableString.length());
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Serializes the whole current tree as UTF-8 and replaces any existing file. I/O errors are
   * printed, not thrown.
   */
  public void writeToFile(String fileName) {
    BufferedWriter htmlWriter;
    try {
      htmlWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName), "UTF-8"));
      htmlWriter.write(document.toString());
      htmlWriter.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Splits the tree into serialized pieces, going two levels down from the top. Each child other
   * than body is added whole. Body contributes its opening tag with its attributes, then each
   * child element's HTML, and no closing body tag is added. Text lying directly under body is
   * included only when body has no child elements.
   */
  public ArrayList<String> getHtml() {
    ArrayList<String> list = new ArrayList<String>();
    for (Element e : document.children()) {
      for (Element child : e.children()) {
        if (child.nodeName().equalsIgnoreCase("body")) {
          list.add("<body " + child.attributes() + " >");
          for (Element bodyChild : child.children()) {
            list.add(bodyChild.toString());
          }
          // When body holds only text or other non-element nodes, each node that is not blank is
          // added instead.
          if (child.children() == null || child.children().size() == 0)
            for (Node n : child.childNodes()) {
              if (!n.toString().trim().isEmpty()) {
                list.add(n.toString());
              }
            }
        } else {
          list.add(child.toString());
        }
      }
    }
    return list;
  }

  /**
   * Manual run: loads a template from a fixed local path, fills the variant description block from
   * three sample entries and writes the result beside the original. The sample keys contain no
   * pipe, so every label gets an empty background.
   */
  public static void main(String[] args) {
    DOMParse domParse = new DOMParse(new File(
        "D:/Vendor/Vendor_Product_1.1.0.15/Server/CommonStorage/ReportTemplates/ClinicalTemplate1411468609303982825896/Default Template.html"));
    HashMap<String, String> hashMap = new HashMap<String, String>();
    hashMap.put("DOB", "123");
    domParse.parseDocument();
    List<String> columnNames = new ArrayList<String>(Arrays.asList("Chr", "Position", "Allele", "HGVS"));
    Map<Integer, List<String>> rowValues = new HashMap<Integer, List<String>>();
    rowValues.put(1, new ArrayList<String>(Arrays.asList("1", "123", "A", "NM_123")));
    rowValues.put(2, new ArrayList<String>(Arrays.asList("1", "123", "A", "NM_123")));
    rowValues.put(3, new ArrayList<String>(Arrays.asList("1", "123", "A", "NM_123")));

    columnNames = new ArrayList<String>(Arrays.asList("Chr", "Position", "Allele"));
    Map<String, String> descriptions = new HashMap<String, String>();
    descriptions.put("NM_123", "NM_123 NM_123 NM_123 NM_123 NM_123 NM_123 NM_123 NM_123 NM_123");
    descriptions.put("NM_124", "NM_123 NM_123 NM_123 NM_123 NM_123 NM_123 NM_123 NM_123 NM_123");
    descriptions.put("NM_125", "NM_123 NM_123 NM_123 NM_123 NM_123 NM_123 NM_123 NM_123 NM_123");
    // A null writer puts the block into the tree, which writeToFile then saves.
    domParse.replaceVariantDescriptionTable(descriptions, null);
    domParse
        .writeToFile("D:/Vendor/Vendor_Product_1.1.0.15/Server/CommonStorage/ReportTemplates/ClinicalTemplate1411468609303982825896/Default Template1.html");
  }

  /**
   * Keys are full CSS selectors, and each must match exactly one element. That element's children
   * are replaced by the value parsed as HTML. Missing or repeated matches are reported and
   * skipped.
   */
  public void changeInnerHtmlFromMap(HashMap<String, String> hashMap) {
    Elements tempElements = null;
    for (String htmlTag : hashMap.keySet()) {
      tempElements = document.select(htmlTag);
      if (tempElements == null || tempElements.size() != 1) {
        new Exception(
            Messages.getMessage(151878))
            .printStackTrace();
        continue;
      }
      tempElements.get(0).html(hashMap.get(htmlTag));
    }
  }

  /**
   * Sets one attribute on the single element matched by the selector; zero or several matches
   * change nothing beyond the printed stack trace.
   */
  public void changeTagAttribute(String tag, String attributeName, String attributeValue) {
    Elements tempElements = null;
    tempElements = document.select(tag);
    if (tempElements == null || tempElements.size() != 1) {
      new Exception(Messages.getMessage(151878))
          .printStackTrace();
      return;
    }
    tempElements.get(0).attr(attributeName, attributeValue);
  }

  /**
   * Runs a query on the live tree; changes made to the returned elements show up in later output.
   */
  public Elements select(String htmlTag) {
    return document.select(htmlTag);
  }

  /**
   * Empties the tree and drops the reference. Any later method call on this instance dereferences
   * null and throws NullPointerException.
   */
  public void flush() {
    document.empty();
    document = null;
  }

  /**
   * jsoup ensures that html, head and body exist; this hands the caller the tree this instance
   * keeps.
   */
  public Document normalise() {
    return document.normalise();
  }

  /**
   * Sets the one-shot width flag, then delegates. The builder clears the flag only after its
   * placeholder lookup succeeds. If the lookup fails, the flag stays set and narrows whichever
   * table is built next.
   */
  public boolean replaceVariantTable(List<Map<String, String>> arrayMap, List<String> columns,
      BufferedWriter writer, boolean isCNVLOHReport, int fontSizeAdjustment) {
    this.isCNVLOHReport = isCNVLOHReport;
    return replaceVariantTable(arrayMap, columns, writer, fontSizeAdjustment);
  }

  /**
   * Like replaceVariantTable but for the single table whose value is SummaryTable. It uses a fixed
   * font size, its own header row class, no extra header widths, and rounding on only two score
   * columns.
   */
  public boolean replaceSummaryTable(List<Map<String, String>> arrayMap, List<String> columns,
      BufferedWriter writer) {
    Elements tempElements = null;
    tempElements =
        document.select(HTML.Tag.TABLE + "[" + HTML.Attribute.VALUE + "=SummaryTable]");
    if (tempElements == null || tempElements.size() != 1) {
      new Exception("Invalid tables with id found. Invalid HTML").printStackTrace();
      return false;
    }
    Element documentElement = tempElements.get(0);

    final StringBuffer htmlTableString =
        new StringBuffer(
            "<" + HTML.Tag.TABLE + " " + HTML.Attribute.BORDER + "=0 " + HTML.Attribute.WIDTH
                + "=100% ");

    int rowCount = arrayMap.size();
    int columnCount = columns.size();
    String columnWidth = "width:99%;";
    if (isCNVLOHReport) {
      columnWidth = "width:75%;";
      isCNVLOHReport = false;
    }
    htmlTableString
        .append(HTML.Attribute.STYLE + "='" + columnWidth + ";" + "table-layout:auto" +
            ";' ");
    htmlTableString.append(">");
    int currentRenderingRow = 0;
    int currentRenderingColumn = 0;
    Map<String, String> tempMap = null;
    String headerMarginSpacePadding =
        "padding:5px;height:70px;text-align:left;color:#FFF;font-size:20;font-weight:normal;"
            + "background-color:#9FD172;";
    String firstColumnHeaderMarginSpacePadding =
        "border-top-left-radius:15px;border-bottom-left-radius:15px;" +
            headerMarginSpacePadding;
    String lastColumnHeaderMarginSpacePadding =
        "border-top-right-radius:15px;border-bottom-right-radius:15px;" +
            headerMarginSpacePadding;
    String rowEvenPiMarginSpacePadding =
        "height: 30px;background-color:#ebf4ff;width:auto;min-width:50px;word-break: break-word;font-size:20;padding: 5px;";
    String rowOddPiMarginSpacePadding =
        "height: 30px;background-color:#E0EBCC;width:auto;min-width:50px;word-break: break-word;font-size:20;padding: 5px;";
    String currentRenderingPi = null;
    boolean isHeaderRowFlag = false;
    for (; currentRenderingRow < rowCount; currentRenderingRow++) {
      tempMap = arrayMap.get(currentRenderingRow);
      if (currentRenderingRow == 0 && isHeaderRowFlag == false) {
        // The class marks the header row for styling; data rows carry no class.
        htmlTableString
            .append("<" + HTML.Tag.TR + " class='SUMMARY_TABLE__HEADER_CLASS'" +
                ">");
      } else {
        htmlTableString.append("<" + HTML.Tag.TR + ">");
      }
      for (; currentRenderingColumn < columnCount; currentRenderingColumn++) {
        if (currentRenderingRow == 0 && isHeaderRowFlag == false) {
          String currentElement = columns.get(currentRenderingColumn);
          if (currentElement.equalsIgnoreCase("CHROM")) {
            currentElement = StringUtils.capitalize("chr");
          }
          currentElement = updateColumnNameForLengthAdjustment(currentElement);
          if (currentRenderingColumn == 0) {
            htmlTableString
                .append("<" + HTML.Tag.TH + " " + HTML.Attribute.STYLE + "='" +
                    firstColumnHeaderMarginSpacePadding + "'>" + currentElement +
                    "</" + HTML.Tag.TH + ">");
          } else if (currentRenderingColumn == (columnCount - 1)) {
            htmlTableString
                .append("<" + HTML.Tag.TH + " " + HTML.Attribute.STYLE + "='" +
                    lastColumnHeaderMarginSpacePadding + "'>" +
                    currentElement + "</" + HTML.Tag.TH + ">");
          } else {
            htmlTableString
                .append("<" + HTML.Tag.TH + " " + HTML.Attribute.STYLE + "='" +
                    headerMarginSpacePadding + "'>" + currentElement + "</" +
                    HTML.Tag.TH + ">");
          }
          // header done: restart at the first row to render the data rows
          if (currentRenderingColumn == (columnCount - 1)) {
            isHeaderRowFlag = true;
            currentRenderingRow = -1;
          }
        } else {
          String currentElement =
              tempMap.get(columns.get(currentRenderingColumn)) == null ? ""
                  : tempMap.get(columns.get(currentRenderingColumn));
          if (columns.get(currentRenderingColumn).equals(
              Messages.getMessage(
                  "GENE"))) {
            String[] currentColumnSplit = currentElement.split(",", 11);
            for (int j = 0; j < currentColumnSplit.length; j++) {
              String[] geneSplit = currentColumnSplit[j].split(":");
              // keep "chr...:start-end" entries whole, cut the rest at ':'
              if ((geneSplit.length <= 1) || geneSplit[1].isEmpty() ||
                  !geneSplit[1].contains("-") ||
                  !currentColumnSplit[j].toLowerCase().startsWith("chr")) {
                currentColumnSplit[j] = geneSplit[0];
              }
            }
            if (currentColumnSplit.length == 11) {
              currentColumnSplit[10] = "...";
            }
            currentElement =
                StringUtil.join(",", currentColumnSplit);
          }
          // Only these two columns are rounded here, with the same float, times 1000, round,
          // divide steps as the variant table.
          if (columns.get(currentRenderingColumn).equals(
              Messages.getMessage("LOGRATIOORLOHSCORE")) ||
              columns.get(currentRenderingColumn).equals(
                  Messages.getMessage(152678))) {
            currentElement = currentElement.isEmpty() ? currentElement :
                String.valueOf(Math.round(Float.parseFloat(currentElement) * 1000.0) / 1000.0);
          }

          // The first data row takes the style named odd, as in the other builders.
          if (currentRenderingRow % 2 != 0) {
            currentRenderingPi = rowEvenPiMarginSpacePadding;
          } else {
            currentRenderingPi = rowOddPiMarginSpacePadding;
          }
          htmlTableString
              .append("<" + HTML.Tag.TD + " " + HTML.Attribute.STYLE + "='" +
                  currentRenderingPi + "'>" + currentElement + "</" +
                  HTML.Tag.TD + ">");
        }
      }
      htmlTableString.append("</" + HTML.Tag.TR + ">");
      if (writer != null) {
        writeHtmlTextToFile(writer, htmlTableString);
      }
      currentRenderingColumn = 0;
    }
    htmlTableString.append("</" + HTML.Tag.TABLE + ">");
    // Tree mode nests the summary table inside its placeholder and sets the action attribute.
    if (writer == null) {
      documentElement.html(htmlTableString.toString());
      documentElement.attr(HTML.Attribute.ACTION.toString(), "previewClinicalReport");
    } else {
      writeHtmlTextToFile(writer, htmlTableString);
    }
    tempMap = null;
    return true;
  }

  /**
   * Another builder for the VariantTable placeholder, using the same font size handling and score
   * rounding as replaceVariantTable. Here header widths come from a fixed list of column names,
   * and CHROM is not renamed.
   */
  public boolean replaceVariantTableinGene(List<Map<String, String>> arrayMap, List<String> columns,
      BufferedWriter writer, int fontSize) {
    Elements tempElements = null;
    tempElements =
        document.select(HTML.Tag.TABLE + "[" + HTML.Attribute.VALUE + "=VariantTable]");
    if (tempElements == null || tempElements.size() != 1) {
      new Exception("Invalid tables with id found. Invalid HTML").printStackTrace();
      return false;
    }
    Element documentElement = tempElements.get(0);

    final StringBuffer htmlTableString =
        new StringBuffer(
            "<" + HTML.Tag.TABLE + " " + HTML.Attribute.BORDER + "=0 " + HTML.Attribute.WIDTH
                + "=100% ");

    int rowCount = arrayMap.size();
    int columnCount = columns.size();
    String columnWidth = "width:99%;";
    if (isCNVLOHReport) {
      columnWidth = "width:75%;";
      isCNVLOHReport = false;
    }
    htmlTableString
        .append(HTML.Attribute.STYLE + "='" + columnWidth + ";" + "table-layout:auto" +
            ";' ");
    htmlTableString.append(">");
    int currentRenderingRow = 0;
    int currentRenderingColumn = 0;
    Map<String, String> tempMap = null;
    String headerMarginSpacePadding =
        "padding:5px;height:70px;text-align:left;color:#FFF;font-size:" + fontSize +
            ";font-weight:normal;"
            + "background-color:#9FD172;";
    String firstColumnHeaderMarginSpacePadding =
        "border-top-left-radius:15px;border-bottom-left-radius:15px;" +
            headerMarginSpacePadding;
    String lastColumnHeaderMarginSpacePadding =
        "border-top-right-radius:15px;border-bottom-right-radius:15px;" +
            headerMarginSpacePadding;
    String rowEvenPiMarginSpacePadding =
        "height: 30px;background-color:#ebf4ff;width:auto;min-width:50px;word-break: break-word;font-size:"
            + fontSize + ";padding: 5px;";
    String rowOddPiMarginSpacePadding =
        "height: 30px;background-color:#E0EBCC;width:auto;min-width:50px;word-break: break-word;font-size:"
            + fontSize + ";padding: 5px;";
    String currentRenderingPi = null;
    boolean isHeaderRowFlag = false;
    for (; currentRenderingRow < rowCount; currentRenderingRow++) {
      tempMap = arrayMap.get(currentRenderingRow);
      if (currentRenderingRow == 0 && isHeaderRowFlag == false) {
        htmlTableString
            .append("<" + HTML.Tag.TR + " class='VARIANT_TABLE_HEADER_CLASS'" +
                ">");
      } else {
        htmlTableString.append("<" + HTML.Tag.TR + ">");
      }
      for (; currentRenderingColumn < columnCount; currentRenderingColumn++) {
        if (currentRenderingRow == 0 && isHeaderRowFlag == false) {
          String currentElement = columns.get(currentRenderingColumn);
          // GENE is matched literally here, ignoring case, while data cells find the gene column
          // through a message lookup. The width goes only into the first-column style, so it shows
          // only when GENE is column 0.
          if (currentElement.equalsIgnoreCase("GENE")) {
            firstColumnHeaderMarginSpacePadding =
                firstColumnHeaderMarginSpacePadding + "width:10%;";
          }
          // These widths are appended to the shared middle style and never reset, so they pile up,
          // and CSS applies the last one. With the columns GENE, Variant, Location, X and Notes,
          // the Location header carries 10% then 15% and shows 15%, and X, which is not in the
          // list, also shows 15%. The first and last styles were built before the loop, so none of
          // these widths reach them.
          if (currentElement.equalsIgnoreCase("Variant")) {
            headerMarginSpacePadding = headerMarginSpacePadding + "width:10%;";
          }
          if (currentElement.equalsIgnoreCase("Location")) {
            headerMarginSpacePadding = headerMarginSpacePadding + "width:15%;";
          }
          if (currentElement.equalsIgnoreCase("REF")) {
            headerMarginSpacePadding = headerMarginSpacePadding + "width:5%;";
          }
          if (currentElement.equalsIgnoreCase("ALT")) {
            headerMarginSpacePadding = headerMarginSpacePadding + "width:5%;";
          }
          if (currentElement.equalsIgnoreCase("Details")) {
            headerMarginSpacePadding = headerMarginSpacePadding + "width:10%;";
          }
          if (currentElement.equalsIgnoreCase("Primary Effect")) {
            headerMarginSpacePadding = headerMarginSpacePadding + "width:15%;";
          }
          if (currentElement.equalsIgnoreCase("AA change")) {
            headerMarginSpacePadding = headerMarginSpacePadding + "width:15%;";
          }
          if (currentElement.equalsIgnoreCase("Notes")) {
            headerMarginSpacePadding = headerMarginSpacePadding + "width:3%;";
          }
          // The long-name split runs after the width checks, which therefore compare the original
          // column names.
          currentElement = updateColumnNameForLengthAdjustment(currentElement);
          if (currentRenderingColumn == 0) {
            htmlTableString
                .append("<" + HTML.Tag.TH + " " + HTML.Attribute.STYLE + "='" +
                    firstColumnHeaderMarginSpacePadding + "'>" + currentElement +
                    "</" + HTML.Tag.TH + ">");
          } else if (currentRenderingColumn == (columnCount - 1)) {
            htmlTableString
                .append("<" + HTML.Tag.TH + " " + HTML.Attribute.STYLE + "='" +
                    lastColumnHeaderMarginSpacePadding + "'>" +
                    currentElement + "</" + HTML.Tag.TH + ">");
          } else {
            htmlTableString
                .append("<" + HTML.Tag.TH + " " + HTML.Attribute.STYLE + "='" +
                    headerMarginSpacePadding + "'>" + currentElement + "</" +
                    HTML.Tag.TH + ">");
          }
          // header done: restart at the first row to render the data rows
          if (currentRenderingColumn == (columnCount - 1)) {
            isHeaderRowFlag = true;
            currentRenderingRow = -1;
          }
        } else {
          String currentElement =
              tempMap.get(columns.get(currentRenderingColumn)) == null ? ""
                  : tempMap.get(columns.get(currentRenderingColumn));
          if (columns.get(currentRenderingColumn).equals(
              Messages.getMessage(
                  "GENE"))) {
            // Gene lists are shortened exactly as in the other builders: at most ten entries
            // shown, plus an ellipsis.
            String[] currentColumnSplit = currentElement.split(",", 11);
            for (int j = 0; j < currentColumnSplit.length; j++) {
              String[] geneSplit = currentColumnSplit[j].split(":");
              // keep "chr...:start-end" entries whole, cut the rest at ':'
              if ((geneSplit.length <= 1) || geneSplit[1].isEmpty() ||
                  !geneSplit[1].contains("-") ||
                  !currentColumnSplit[j].toLowerCase().startsWith("chr")) {
                currentColumnSplit[j] = geneSplit[0];
              }
            }
            if (currentColumnSplit.length == 11) {
              currentColumnSplit[10] = "...";
            }
            currentElement =
                StringUtil.join(",", currentColumnSplit);
          }

          // The same four score columns as replaceVariantTable are rounded to three decimals, and
          // empty cells stay empty.
          if (columns.get(currentRenderingColumn).equals(
              Messages.getMessage("LOGRATIOORLOHSCORE")) ||
              columns.get(currentRenderingColumn).equals(
                  Messages.getMessage(152678)) ||
              columns.get(currentRenderingColumn).equals(
                  Messages.getMessage(152686)) ||
              columns.get(currentRenderingColumn).equals(
                  Messages.getMessage(152687))) {
            currentElement = currentElement.isEmpty() ? currentElement :
                String.valueOf(Math.round(Float.parseFloat(currentElement) * 1000.0) / 1000.0);
          }

          if (currentRenderingRow % 2 != 0) {
            currentRenderingPi = rowEvenPiMarginSpacePadding;
          } else {
            currentRenderingPi = rowOddPiMarginSpacePadding;
          }
          htmlTableString
              .append("<" + HTML.Tag.TD + " " + HTML.Attribute.STYLE + "='" +
                  currentRenderingPi + "'>" + currentElement + "</" +
                  HTML.Tag.TD + ">");
        }
      }
      htmlTableString.append("</" + HTML.Tag.TR + ">");
      // Streaming per row works as in the other builders, with the first chunk holding the opening
      // tag and the header row.
      if (writer != null) {
        writeHtmlTextToFile(writer, htmlTableString);
      }
      currentRenderingColumn = 0;
    }
    htmlTableString.append("</" + HTML.Tag.TABLE + ">");
    // Without a writer the table goes into the placeholder, which also gets the action attribute.
    if (writer == null) {
      documentElement.html(htmlTableString.toString());
      documentElement.attr(HTML.Attribute.ACTION.toString(), "previewClinicalReport");
    } else {
      writeHtmlTextToFile(writer, htmlTableString);
    }
    tempMap = null;
    return true;
  }
}
