/*
 * Holds the shared text values of the report-template code as public static fields, with no
 * methods and no state that changes. The values fall into a few kinds: upper-case identifier
 * strings, camel-case task and action command names, HTML tag fragments, CSS property names, units
 * and selectors, file extensions, URI prefixes and single separator characters. Several values
 * appear under more than one field name. Every field except DOT and SERVER_TEMPLATE_PATH is a
 * String constant.
 */
package com.telvizo.reportTemplate.constants;

/**
 * Each static final String set from a literal is a compile-time constant, so classes that use it
 * get the value copied into their own class files when compiled; after changing a value here,
 * those classes must be recompiled to see the change.
 */
public class ReportTemplateKeys {

	public static final String country = "country";
	public static final String Language = "Language";
	public static final String USE_SYSTEM_LOCALE = "USE_SYSTEM_LOCALE";

	public static final String ACTION_CMD = "ACTION_CMD";
	public static final String ERROR_MSG = "ERROR_MSG";

	/**
	 * Task and command values are camel case while the field names are upper case, so an incoming
	 * command string must match the value exactly, for example "openClinicalTemplate" and not
	 * "TASK_OPEN_CLINICAL_TEMPLATE".
	 */
	public static final String TASK_OPEN_CLINICAL_TEMPLATE = "openClinicalTemplate";
	public static final String TASK_OPEN_HTML_CLINICAL_TEMPLATE = "openHTMLClinicalTemplate";
	public static final String TASK_HTMLEDITOR_SAVE_TEMPLATE_WORKER = "TASK_HTMLEDITOR_SAVE_TEMPLATE_WORKER";
	public static final String HTML_FILE_EXTENSION = ".html";
	public static final String PDF_EXTENSION = ".pdf";
	public static final String clinicalTemplatePanel = "clinicalTemplatePanel";
	public static final String DOC_TEXT_EDITOR = "docTextEditor";
	public static final String IMPORT_ACTION = "importAction";
	/**
	 * Same value as TASK_RELOAD_CLINICAL_TEMPLATE further down, so the two fields compare equal
	 * and either one matches the same command.
	 */
	public static final String RELOAD_CLINICAL_TEMPLATE = "reloadClinicalTemplate";
	public static final String DELETE_CLINICAL_TEMPLATE = "deleteClinicalTemplate";
	public static final String IS_TMPLATE_DELETED = "IS_TMPLATE_DELETED";
	public static final String IS_TMPLATE_SAVED = "IS_TMPLATE_SAVED";
	public static final String IS_CANCEL_ACTION = "IS_CANCEL_ACTION";
	public static final String IS_SAVE_AS_CLINICAL_TEMPLATE = "IS_SAVE_AS_CLINICAL_TEMPLATE";
	public static final String IS_IMPORT_TEMPALTE_CMD = "IS_IMPORT_TEMPALTE_CMD";
	public static final String CLINICAL_REPORT_HELPER = "CLINICAL_REPORT_HELPER";
	public static final String GENERATE_SUMMARY_HELPER = "GENERATE_SUMMARY_HELPER";
	public static final String PARSED_DOCUMENT = "PARSED_DOCUMENT";
	public static final String OPEN_CONFIRMATION = "OPEN_CONFIRMATION";
	/**
	 * Same value as TESK_OPEN_CLINICAL_TEMPLATE_IMPORT_DLG further down; editing one field does
	 * not change the other.
	 */
	public static final String OPEN_CLINICAL_TEMPLATE_IMPORT_DLG = "OPEN_CLINICAL_TEMPLATE_IMPORT_DLG";
	public static final String TASK_VIEW_CLINICAL_TEMPLATE = "ViewClinicalTemplate";
	public static final String TASK_REFRESH_METHOD_PANEL = "RefreshMethodPanel";
	public static final String TASK_SAVE_AS_CLINICAL_TEMPLATE = "saveAsClinicalTemplate";
	public static final String TASK_SAVE_CLINICAL_TEMPLATE = "saveClinicalTemplate";
	public static final String SAVE_AS_CLINICAL_TEMPLATE_DLG = "SAVE_AS_CLINICAL_TEMPLATE_DLG";
	public static final String TASK_SAVE_CLINICAL_TEMPLATE_WORKER = "TASK_SAVE_CLINICAL_TEMPLATE_WORKER";

	/**
	 * A bare line feed, identical to NEWLINE below, and not the platform separator that
	 * System.lineSeparator() returns.
	 */
	public static final String NEW_LINE = "\n";


	/**
	 * The first value is a prefix of the second, so startsWith or contains with the shorter value
	 * also matches the longer one.
	 */
	public static final String diesisteineidzumsuchen = "diesisteineidzumsuchen";
	public static final String diesisteineidzumsuchenimsource = "diesisteineidzumsuchenimsource";
	public static final String FONT_FAMILY_ACTION = "fontFamilyAction";
	/**
	 * These are CSS property names and units; for example, joining "font-size", ":", "12" and
	 * POINTS gives "font-size:12pt".
	 */
	public static final String TEXT_ALIGN = "text-align";
	public static final String TEXT_DECORATION = "text-decoration";
	public static final String POINTS= "pt";
	public static final String COLUMN_WIDTH_THREE_COLUMN = "column-width-three-column";
	public static final String COLUMN_WIDTH_FOUR_COLUMN = "column-width-four-column";
	public static final String COLUMN_WIDTH_TWO_COLUMN = "column-width-two-column";
	public static final String COLUMN_WIDTH_ONE_COLUMN = "column-width-one-column";

	public static final String TEXT_ALIGN_LEFT = "AlignLeft";
	public static final String TEXT_ALIGN_CENTER = "center";
	public static final String TEXT_ALIGN_RIGHT = "right";
	public static final String TEXT_ALIGN_JUSTIFIED = "justified";

	public static final String SINGLE_QUOTE = "'";
	public static final String BACKSLASH = "/";


	/**
	 * Same value as EXAMPLE_COM further down. HTTP below is a prefix of this value, so a
	 * startsWith(HTTP) check matches it.
	 */
	public static final String HTTP_EXAMPLE_COM = "http://example.com/";
	public static final String PATH = "PATH";
	public static final String FILE = "file";
	public static final String TAG_BODY = "body";
	public static final String HTTP = "http";
	public static final String TEXT_YES = "yes";
	public static final String SYSTEM_IMAGE_PATH_KEY = "system.image.path.key";
	/**
	 * Three slashes: "file:" plus "//" for an empty authority, then the "/" that begins an
	 * absolute path.
	 */
	public static final String FILE_PROTOCOL_START = "file:///";
	public static final String HYPERLINK_TAG_NAME = "a";
	public static final String CLINICAL_TEMPLATE_DOCX_PATH = "CLINICAL_TEMPLATE_DOCX_PATH";
	/**
	 * Unlike the other extensions here, this one has no leading dot, so an endsWith check with it
	 * also matches a name such as "reportdocx".
	 */
	public static final String DOCX_FILE_EXTENTION = "docx";
	public static final String WKHTMLTOPDF_PATH = "WKHTMLTOPDF_PATH";
	public static final String EQUALS = "=";
	public static final String CLINICAL_TEMPLATE_NAME = "clinical_template_name";
	public static final String TEMPLATE_NAME = "template_name";
	public static final String SPAN = "span";
	public static final String UTF_8 = "UTF-8";

	/**
	 * MIME media type for HTML content.
	 */
	public static final String text_html = "text/html";
	public static final String Redo = "Redo";
	public static final String OPEN_ANGULAR_BRACKET = "<";
	public static final String CLOSE_ANGULAR_BRACKET = ">";
	public static final String OPEN_SQUARE_BRACKET = "[";
	public static final String CLOSE_SQUARE_BRACKET = "]";
	public static final String SINGLE_SPACE = " ";
	/**
	 * Typed as CharSequence, so it is not a compile-time constant: it is not copied into using
	 * classes and cannot serve as a switch case label. Methods that need a String must call
	 * toString() on it.
	 */
	public static final CharSequence DOT = ".";
	public static final String PERCENT = "%";
	public static final String CLASS = "class";
	public static final String PIXEL = "px";

	public static final String TRIAGE_FRAME = "TriageFrame";
	public static final String jideIcons = "jideIcons";
	public static final String TriageColumns = "TriageColumns";
	public static final String TEXT_DETAILS = "Details";
	public static final String LOGO = "LOGO";
	public static final String ALIGN = "ALIGN";
	public static final String TITLE = "TITLE";
	public static final String PAGENUMBER = "PAGENUMBER";
	public static final String DATE = "DATE";
	public static final String VALUE = "VALUE";
	public static final String IMAGE = "IMAGE";
	/**
	 * Both ".jpeg" and ".jpg" are present. An extension check that uses only one of them misses
	 * files that carry the other.
	 */
	public static final String JPEG_FILE_EXTENSION = ".jpeg";
	public static final String JPG_FILE_EXTENSION = ".jpg";
	public static final String PNG_FILE_EXTENSION = ".png";

	public static final String INSERT = "INSERT";
	public static final String EXAMPLE_COM = "http://example.com/";
	/**
	 * This field and the next hold the same value under two names.
	 */
	public static final String IgnoreCharsetDirective = "IgnoreCharsetDirective";
	public static final String IGNORE_CHARSET_DIRECTIVE = "IgnoreCharsetDirective";
	public static final String AIO_TranslocationTriageColumns = "AIOTranslocationTriageColumns";
	public static final String AIO_CNVTriageColumns = "AIO_CNVTriageColumns";
	public static final String PDF_FILE = "PDF_FILE";
	public static final String HTML_FILE = "HTML_FILE";
	public static final String NEWLINE = "\n";
	/**
	 * Values spelled as double-dash command-line options; HEADER_COMMAND and FOOTER_COMMAND below
	 * follow the same form.
	 */
	public static final String HEADER_SPACING = "--header-spacing";
	public static final String UNDERSCORE = "_";
	public static final String IS_HEADER_ADDED = "IS_HEADER_ADDED";
	public static final String IS_FOOTER_ADDED = "IS_FOOTER_ADDED";
	public static final String HEADER_COMMAND = "--header-html";
	public static final String FOOTER_COMMAND = "--footer-html";
	public static final String MIDDLE = "middle";
	public static final String CENTER = "center";
	public static final String HEADER= "Header";
	public static final String FOOTER = "Footer";
	public static final String INSERT_HEADER = "insertHeader";
	public static final String INSERT_FOOTER = "insertFooter";
	public static final String FREE_COMMENTS = "FREE_COMMENTS";
	public static final String VARIANT_DESCRIPTION_TABLE = "VARIANT_DESCRIPTION_TABLE";
	public static final String TRANSLOCATION_TABLE = "TRANSLOCATION_TABLE";
	public static final String VARIANT_TABLE = "VARIANT_TABLE";
	public static final String CNV_TABLE = "CNV_TABLE";
	public static final String TOGGLE_SELECTIONS = "toggleSelections";
	public static final String MarkedAttribute = "MarkedAttribute";
	/**
	 * An HTML character reference, six characters as text. It shows as one non-breaking space only
	 * when parsed as HTML, and as the literal characters if inserted as plain text.
	 */
	public static final String NBSP = "&nbsp;";
	public static final String insertVariantTable = "insertVariantTable";
	public static final String insertCNVTable = "insertCNVTable";
	public static final String insertTranslocationTable = "insertTranslocationTable";
	public static final String insertVariantDescriptionTable = "insertVariantDescriptionTable";
	public static final String insertFreeComments = "insertFreeComments";
	public static final String PAGE_CURRENT = "page_current";
	public static final String OF = "of";
	public static final String PAGE_COUNT = "page_count";

	/**
	 * Repeats SPAN above. TEXT_CENTER, CENTER and TEXT_ALIGN_CENTER all hold "center" as well.
	 */
	public static final String TEXT_SPAN = "span";
	public static final String TEXT_FONT_FAMILY = "font-family";
	public static final String TEXT_FONT_SIZE = "font-size";
	public static final String TEXT_START = "start";
	public static final String TEXT_CENTER = "center";
	public static final String TEXT_END = "end";
	public static final String TEXT_FONT_WEIGHT= "font-weight";
	public static final String TEXT_BOLD = "bold";
	public static final String TEXT_FONT_STYLE= "font-style";
	public static final String TEXT_ITALIC = "italic";
	public static final String TEXT_UNDERLINE = "underline";
	public static final String TEXT_VARIANT_TABLE = "VariantTable";
	public static final String TEXT_SUMMRY_TABLE = "SummaryTable";
	public static final String TEXT_CNV_TABLE = "CNVTable";
	public static final String TEXT_TRANSLOCATION_TABLE = "TranslocationTable";
	public static final String TEXT_VARIANT_DESCRIPTION_TABLE= "VariantDescriptionTable";
	public static final String TEXT_SIZE = "size";
	public static final String TEXT_FREE_COMMENT = "FreeComment";
	public static final String TEXT_MARKED_ATTRIBUTE = "markedAttribute";
	public static final String TEXT_NAME = "name";
	public static final String TEXT_RESOLVER = "resolver";

	/**
	 * The value stops before a closing '>' and has unquoted attribute values, so on its own it is
	 * not a complete start tag.
	 */
	public static final String TAG_VARIENT_TABLE = "<TABLE  border=1 width=100% value=\"VariantTable\"";
	/**
	 * Unlike the table fragment above, this value is a whole paragraph element that wraps an image
	 * with fixed width 700 and height 200.
	 */
	public static final String TAG_P_VARIENT_DESCRIPTION_TABLE = "<p value=\"VariantDescriptionTable\" ><img width=700 height=200 src=\"E:/VariantDescription.png\" /></p>";
	/**
	 * These tags are upper case while the open-start fragments below are lower case. Markup is
	 * case-insensitive, but String matching is not, so searching for "<td" does not find "<TD>".
	 */
	public static final String TAG_TD_END = "</TD>";
	public static final String TAG_TR_START = "<TR>";
	public static final String TAG_TD_START = "<TD>";
	public static final String TAG_TD_OPEN_START = "<td";

	public static final String TAG_TR_END = "</TR>";
	public static final String TAG_P_END = "</p>";
	public static final String TAG_TABLE_START = "</TABLE>";

	public static final String TEXT_UNDO = "Undo";
	public static final String TEXT_REDO = "Redo";

	/**
	 * Same characters as OPEN_ANGULAR_BRACKET and CLOSE_ANGULAR_BRACKET above.
	 */
	public static final String TAG_START = "<";
	public static final String TAG_END = ">";
	public static final String TAG_CLOSE_START = "</";
	public static final String TEXT_ID = "id";
	public static final String TEXT_HTML = "html";
	/**
	 * Upper case, so it does not equal the "null" that String.valueOf gives for a null object.
	 */
	public static final String TEXT_NULL = "NULL";
	public static final String CURLY_BRACKET_LEFT = "{";
	public static final String CURLY_BRACKET_RIGHT = "}";
	public static final String SEMICOLON_SEPERATOR_STRING = ";";
	public static final String COLON_SEPARATOR_STRING = ":";
	/**
	 * Unlike COLON_SEPARATOR_STRING, this one has a space on each side, for example "Name :
	 * value".
	 */
	public static final String COLON_SEPARATOR_STRING_SPACE = " : ";
	public static final String COMMA_SEPARATOR_STRING = ",";
	public static final String PARENT = "PARENT";
	/**
	 * These fragments leave out '>' so that they also match tags with attributes; for example,
	 * "<table border=1>".startsWith("<table") is true.
	 */
	public static final String TAG_TABLE_OPEN_START = "<table";
	public static final String TAG_TR_OPEN_START = "<tr";
	public static final String TAG_TABLE_CLOSE_START = "</table";
	public static final String TAG_TR_CLOSE_START = "</tr";
	public static final String TAG_TD_CLOSE_START = "</td";
	public static final String TABLE = "table";

	public static final String PARAMS = "PARAMS";
	public final static String APPLICATION_TEMP_DIR = "APPLICATION_TEMP_DIR";
	public static final String PREVIEW_CLINICAL_REPORT = "previewClinicalReport";
	public static final String IS_PREVIEW = "IS_PREVIEW";
	/**
	 * The "#" prefix has the form of a CSS id selector and the "." prefix on the next value has
	 * the form of a class selector, so each can be used as a selector string as it stands.
	 */
	public static final String VARIANT_TABLE_HEADING = "#VARIANT_TABLE_HEADING";
	public static final String VARIANT_TABLE_HEADER_CLASS = ".VARIANT_TABLE_HEADER_CLASS";
	public static final String VARIANT_DESCRIPTION_TABLE_HEADING_TAG_ID = "#VARIANT_DESCRIPTION_TABLE_HEADING";
	public static final String COMMON_STORAGE_DIR = "COMMON_STORAGE_DIR";
	
	public static final String CNV_COLUMNS_TO_WRITE = "CNV_COLUMNS_TO_WRITE";
	public static final String TRANSLOCATION_COLUMNS_TO_WRITE = "TRANSLOCATION_COLUMNS_TO_WRITE";
	public static final String VARIANT_COLUMNS_TO_WRITE = "VARIANT_COLUMNS_TO_WRITE";
	public static final String HTML_OUTPUT_FILES = "HTML_OUTPUT_FILES";
	/**
	 * Stored as text and not as a number; Integer.parseInt on it gives 50, and code that needs a
	 * length must do that conversion.
	 */
	public static final String DEFAULT_NAME_LENGTH = "50";
	public final static String XML_ENCODING = "XML_ENCODING";
	public final static String EMPTY_STRING = "";
	
	public static final String LAST_SELECTED_CLINICAL_TEMPLATE = "LAST_SELECTED_CLINICAL_TEMPLATE";
	public static final String TESK_OPEN_CLINICAL_TEMPLATE_IMPORT_DLG = "OPEN_CLINICAL_TEMPLATE_IMPORT_DLG";
	public static final String TASK_RELOAD_CLINICAL_TEMPLATE = "reloadClinicalTemplate";

	/**
	 * Declared as Object, so it is not a compile-time constant. It can only be passed where a
	 * String is required after a cast, though it still equals the string "SERVER_TEMPLATE_PATH"
	 * when compared with equals.
	 */
	public static final Object SERVER_TEMPLATE_PATH = "SERVER_TEMPLATE_PATH";
	
}
