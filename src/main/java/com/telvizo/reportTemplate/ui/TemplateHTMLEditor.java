package com.telvizo.reportTemplate.ui;

import com.telvizo.cgh.ui.components.GPRIcon;
import com.telvizo.framework.component.IRightPaneLeftPaneContainer;
import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.utility.GenePanelUtility;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.genepanel.utility.PipelineUtil;
import com.telvizo.reportTemplate.constants.ReportTemplateKeys;
import com.telvizo.reportTemplate.entities.CustomNGSTemplate;
import com.telvizo.reportTemplate.ui.dialog.CNVTableColumnsDialog;
import com.telvizo.reportTemplate.ui.dialog.HeaderFooterDialog;
import com.telvizo.reportTemplate.ui.dialog.TranslocationTableColumnsDialog;
import com.telvizo.reportTemplate.ui.dialog.VariantTableColumnsDialog;
import com.telvizo.reportTemplate.utility.ClinicalReportTemplateUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.embed.swing.JFXPanel;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.TextInputDialog;
import javafx.scene.control.ToolBar;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.Clipboard;
import javafx.scene.input.DataFormat;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.web.HTMLEditor;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.stage.Stage;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.html.HTML;

import netscape.javascript.JSException;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.html.HTMLInputElement;
import org.w3c.dom.html.HTMLTextAreaElement;

public class TemplateHTMLEditor extends JFXPanel implements IHTMLDocEditor
{
    private static Logger templateLogger = Logger.getLogger(TemplateHTMLEditor.class.getName());
    private static final long serialVersionUID = 1L;
    private static final String versionNumber = "3.0.1.4";
    private String variantDescriptionPNGLocation = "/config/VariantDescriptionProduction.png";
    private Image messageHeaderImage;
    private boolean isVariantTableAdded;
    private boolean isCNVTableAdded;
    private boolean isTranslocationTableAdded;
    private boolean isVariantDescriptionTableAdded;
    private boolean isHeaderAdded;
    private boolean isFooterAdded;
    private List<String> variantTableColumnsToWrite;
    private List<String> cnvTableColumnsToWrite;
    private List<String> translocationTableColumnsToWrite;
    private Map<String, String> headerAttributes;
    private Map<String, String> footerAttributes;
    private Map<String, String> elementNameMap;
    private CustomNGSTemplate currentTemplate;
    private boolean isSaveActionPerformed;
    private HTMLEditor htmlEditor;
    private WebEngine engine;
    private WebView webView;
    private ToolBar toolBar;
    private ToolBar bottomToolBar;    
    private String tempFolderPath = null;
    private String imagesPath = null;
    private Alert errorAlert;
    private Alert confirmationAlert;
    
    private boolean flgCursorLocation = false;
    private boolean flgVariantTable = false;
    private boolean flgInsertVariantTable = false;
    private boolean flgCNVTable = false;
    private boolean flgInsertCNVTable = false;
    private boolean flgTranslocationTable = false;
    private boolean flgInsertTranslocationTable = false;

    public TemplateHTMLEditor()
    {
        elementNameMap = new HashMap<String, String>();
        elementNameMap.put("591", "txt_sample_name");//Sample Name
        elementNameMap.put("1838", "txt_date_obtained");//Collection Date
        elementNameMap.put("4580", "txt_sample_type");//Sample Type
        elementNameMap.put("3087", "txt_date_received");//Receipt Date
        elementNameMap.put("6856", "txt_test_requested");//Test
        elementNameMap.put("9972", "txt_ordered_by");//Ordered By
        elementNameMap.put("4605", "txt_gender");//Gender
        elementNameMap.put("5866", "txt_date_report");//Report Date
        elementNameMap.put("3633", "txt_race");//Race
        elementNameMap.put("377", "txt_report_by");//Report By
        elementNameMap.put("8807", "txt_result");//Result
        elementNameMap.put("3093", "txt_comments");//Comments

        try
        {
            tempFolderPath = new File(PipelineUtil.getProperty("APPLICATION_TEMP_DIR")).getCanonicalPath();
            imagesPath = tempFolderPath + File.separator + "IMAGE" + File.separator;
            
            messageHeaderImage = new Image(GPRIcon.class.getResource("jideIcons/surecall.png").toString());            
        }
        catch (Exception ex)
        {
            templateLogger.error(ex.getMessage());
        }
        isVariantDescriptionTableAdded = false;
        String isTestServer = PipelineUtil.getProperty("IS_NOT_RELEASED_VERSION");
        if (isTestServer != null)
        {
            if (isTestServer.trim().equalsIgnoreCase(Boolean.TRUE.toString())){
                variantDescriptionPNGLocation = "/config/VariantDescription.png";
            }
        }

        try
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    launchHTMLEditor();
                }
            });
        }
        catch (Exception ex)
        {
            templateLogger.error(ex.getMessage());
        }
        templateLogger.debug("Initialization of HTML editor completed successfully.");
    }


    public void launchHTMLEditor()
    {
        setVisible(true);
        Platform.setImplicitExit(false);

        Platform.runLater(new Runnable()
        {
            @Override
            public void run()
            {
                startHTMLEditor();
            }
        });
    } 

    public void startHTMLEditor()
    {               
        errorAlert = new Alert(Alert.AlertType.ERROR);
        errorAlert.setHeaderText(null);       
        ((Stage)errorAlert.getDialogPane().getScene().getWindow()).getIcons().add(messageHeaderImage);
        
        confirmationAlert = new Alert(Alert.AlertType.CONFIRMATION);
        confirmationAlert.setHeaderText(null);       
        ((Stage)confirmationAlert.getDialogPane().getScene().getWindow()).getIcons().add(messageHeaderImage);
        
        htmlEditor = new HTMLEditor();
        Node webView = htmlEditor.lookup(".web-view");
        Node topToolBar = htmlEditor.lookup(".top-toolbar");
        Node bottomToolBar = htmlEditor.lookup(".bottom-toolbar");
                
        if ((webView instanceof WebView) && (topToolBar instanceof ToolBar)) {
            this.toolBar = (ToolBar)topToolBar;
            this.bottomToolBar = (ToolBar)bottomToolBar;            
            this.webView = (WebView) webView;
            engine = this.webView.getEngine();            
        }
        
        addHyperLinkButton();
        
        Scene scene = new Scene(htmlEditor);
        setScene(scene);        

        GridPane.setHgrow(this.webView, Priority.ALWAYS);
        GridPane.setVgrow(this.webView, Priority.ALWAYS);
        
        ((Button)toolBar.lookup(".html-editor-paste")).addEventFilter(MouseEvent.MOUSE_PRESSED, new EventHandler<MouseEvent>() {
            @Override
             public void handle(MouseEvent t) {         
                 validateClipboardData();
            }
        });
        
        htmlEditor.addEventFilter(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>() {
            @Override
             public void handle(KeyEvent ke) {     
                if ((ke.isControlDown() && ke.getCode() == KeyCode.V) ||
                    (ke.isMetaDown() && ke.getCode() == KeyCode.V)) {
                    validateClipboardData();
                }
            }
        });
        
        htmlEditor.addEventHandler(KeyEvent.ANY, new EventHandler<KeyEvent>() {
            @Override
             public void handle(KeyEvent ke) {     
                setbPageDirty(true);
            }
        });
        
        for (Node item: toolBar.getItems()) {
            item.addEventFilter(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
                @Override
                 public void handle(MouseEvent me) {
                    setbPageDirty(true);
                }
            });
        }
        
        for (Node item: this.bottomToolBar.getItems()) {
            item.addEventFilter(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
                @Override
                 public void handle(MouseEvent me) {
                    setbPageDirty(true);
                }
            });
        }
        
        engine.getLoadWorker().stateProperty().addListener(new ChangeListener<Worker.State>() {
            @Override
            public void changed(ObservableValue<? extends Worker.State> ov, Worker.State t, Worker.State t1) {
                if(t1 == Worker.State.SUCCEEDED) {
                    EventListener listener = new EventListener() {
                        @Override
                        public void handleEvent(Event ev) {   
                            if(ev.getType().equals("click")) {  
                                String url = null;  
                                Element element = (Element)ev.getTarget();  
                                int count = 0;  
                                boolean goOut = true;  
                                while(goOut && count != 3) {  
                                    count++;  
                                    if(element.getTagName().equalsIgnoreCase("A")) {  
                                        url = element.getAttribute("href");  
                                        goOut = false;  
                                    } else {  
                                        element = (Element)element.getParentNode();  
                                    }  
                                }  
                                try {                                    
                                    if (url == null || url.isEmpty())
                                    {
                                        templateLogger.warn("Web site url was not found in anchor tag or anchor tag was not correctly build.");
                                    }
                                    else
                                    {
                                        if (!url.startsWith("http://"))
                                        {
                                            url = "http://" + url;
                                        }
                                        GenePanelUtility.openWebpage(new URL(url));  
                                    }                                  
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                    templateLogger.error(ex.getMessage());
                                }  
                            }   
                        }
                    };
                    NodeList nodeList = engine.getDocument().getElementsByTagName("a");  
                    for (int i = 0; i < nodeList.getLength(); i++) {  
                        ((EventTarget)nodeList.item(i)).addEventListener("click", listener, false);  
                    }  
                }
            }
        });
    }
    
    public void addHyperLinkButton()
    {
        Button buttonLink = new Button("Hyperlink");         
        
        Image image = new Image(GPRIcon.class.getResourceAsStream("jideIcons/hyperlink.gif"));
        ImageView imageView = new ImageView(image);
        
        buttonLink.setMinSize(26,24);
        buttonLink.setMaxSize(26,24);
        imageView.setFitHeight(16);
        imageView.setFitWidth(16);
        
        buttonLink.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        buttonLink.setGraphic(imageView);
        
        buttonLink.setTooltip(new Tooltip("Hyperlink"));
        
        toolBar.getItems().add(buttonLink);
                       
        final StringBuilder jsCode = new StringBuilder();
        jsCode.append("function insertHyperLink(html){\n");
        jsCode.append("var range, node;\n");
        jsCode.append("if (window.getSelection && window.getSelection().getRangeAt){\n");
        jsCode.append("window.getSelection().deleteFromDocument();\n");
        jsCode.append("range = window.getSelection().getRangeAt(0);\n");
        jsCode.append("node = range.createContextualFragment(html);\n");
        jsCode.append("range.insertNode(node);\n");        
        jsCode.append("} else if (document.selection && document.selection.createRange){\n");
        jsCode.append("document.selection.createRange().pasteHTML(html);\n");
        jsCode.append("document.selection.clear();\n");
        jsCode.append("}} insertHyperLink('####html####')");        
        
        buttonLink.setOnAction(new EventHandler<ActionEvent>() {
            public void handle(ActionEvent event) 
            {
                try 
                {                                
                    if (checkCursorLocation()) 
                    {
                        if (((Integer)engine.executeScript("window.getSelection().toString().length")) >= 1 )
                        {
                            TextInputDialog textDialog = new TextInputDialog("");
                            textDialog.setHeaderText(null);                            
                            textDialog.setTitle(Messages.getMessage(151939));
                            textDialog.setContentText(Messages.getMessage(151936));

                            ((Stage)textDialog.getDialogPane().getScene().getWindow()).getIcons().add(messageHeaderImage);
                            Optional<String> textResult = textDialog.showAndWait();

                            if (textResult.isPresent())
                            {
                                Pattern pattern = Pattern.compile("(@)?(href=')?(HREF=')?(HREF=\")?(href=\")?(https?://)?[a-zA-Z_0-9\\-]+(\\.\\w[a-zA-Z_0-9\\-]+)+(/[#&\\n\\-=?\\+\\%/\\.\\w]+)?");
                                Matcher matcher = pattern.matcher(textResult.get());
                                if (matcher.matches())
                                {                                    
                                    String url = textResult.get();
                                    if (textResult.get().matches("https?://.*"))
                                    {
                                        url = textResult.get().replaceFirst("https?://", "").trim();
                                    }
                                    
                                    String selectedText = (String)engine.executeScript("window.getSelection().toString();");
                                    StringBuilder htmlLink = new StringBuilder();
                                    htmlLink.append("<a href=\"").append(url).append("\" title=\"").append(url).append("\" ");
                                    htmlLink.append("contenteditable=\"false\" target=\"_blank\">").append(selectedText).append("</a>");
                                    engine.executeScript(jsCode.toString().replace("####html####", escapeJavaStyleString(htmlLink.toString(), true, true)));
                                    setbPageDirty(true);
                                }
                                else
                                {
                                    errorAlert.setTitle(Messages.getMessage(151938));
                                    errorAlert.setContentText(Messages.getMessage(151937));
                                    errorAlert.showAndWait();
                                }
                            }                            
                        }
                        else
                        {
                            errorAlert.setTitle(Messages.getMessage(150198));                            
                            errorAlert.setContentText(Messages.getMessage(152414));
                            errorAlert.showAndWait();
                        }
                    }
                    else
                    { 
                        errorAlert.setTitle(Messages.getMessage(150198));                            
                        errorAlert.setContentText(Messages.getMessage(152411));
                        errorAlert.showAndWait();
                    }
                }
                catch(JSException ex) 
                {
                    templateLogger.error(ex.getMessage());
                }
                catch(Exception ex)
                {
                    templateLogger.error(ex.getMessage());
                }
            }
        });
    }
    
    public void validateClipboardData()
    {
        try
        {
            Clipboard clipboard = Clipboard.getSystemClipboard();

            String clipboardContent = (String)clipboard.getContent(DataFormat.HTML);
            
            if (clipboardContent!=null)
            {
                if (clipboardContent.contains( "name=\"VariantTable\"" ))
                {
                    if (checkVariantTable())
                    {
                        errorAlert.setTitle(Messages.getMessage(150198));                            
                        errorAlert.setContentText(Messages.getMessage(152413));
                        errorAlert.showAndWait();
                        clipboard.clear();
                    }
                }                
                else if (clipboardContent.contains( "name=\"VariantDescriptionTable\"" ))
                {                    
                    if (checkVariantDesc())
                    {
                        errorAlert.setTitle(Messages.getMessage(150198));                            
                        errorAlert.setContentText(Messages.getMessage(152412));
                        errorAlert.showAndWait();
                        clipboard.clear();
                    }
                }
            }
            else
            {
                clipboard.clear();
            }
        }
        catch (Exception ex)
        {
            templateLogger.error(ex.getMessage());
        }
    }

    @Override
    public void openDoc(final CustomNGSTemplate customNGSTemplate) {
        isHeaderAdded = false;
        isFooterAdded = false;
        isVariantTableAdded = false;
        isCNVTableAdded = false;
        isTranslocationTableAdded = false;
        isVariantDescriptionTableAdded = false;
        variantTableColumnsToWrite = new ArrayList<>();
        cnvTableColumnsToWrite = new ArrayList<>();
        translocationTableColumnsToWrite = new ArrayList<>();
        headerAttributes = new HashMap<>();
        footerAttributes = new HashMap<>();
        String docPath = ClinicalReportTemplateUtil.getTemplateDocPath(customNGSTemplate);
        String fileImagePath = ClinicalReportTemplateUtil.getClinicalReportTemplateFolder(customNGSTemplate.getParamMap().get(ReportTemplateKeys.SERVER_TEMPLATE_PATH)) + 
                File.separator + customNGSTemplate.getId() + File.separator + "IMAGE";
        
        File imageFldr = new File(fileImagePath);
        if (imageFldr.exists())
        {
            try
            {
                File tempImageFolder = new File(tempFolderPath + File.separator + "IMAGE");
                if (tempImageFolder.exists())
                {
                    FileUtils.forceDelete(tempImageFolder);
                }
                tempImageFolder.mkdir();
                FileUtils.copyDirectory(imageFldr, tempImageFolder);
            }
            catch (IOException ex)
            {
                templateLogger.error(ex.getMessage());
            }
            catch (Exception ex)
            {
                templateLogger.error(ex.getMessage());
            }
        }

        try
        {
            loadDocument(new File(docPath));
            
            if (customNGSTemplate.getParamMap().getProperty("IS_PREVIEW") == null || 
                    !Boolean.valueOf(customNGSTemplate.getParamMap().getProperty("IS_PREVIEW")))
            {
                Object variantTable = customNGSTemplate.getParamMap().get("VARIANT_TABLE");
                if (variantTable != null)
                {
                    isVariantTableAdded = Boolean.valueOf(variantTable.toString());
                }

                Object cnvTable = customNGSTemplate.getParamMap().get("CNV_TABLE");
                if (cnvTable != null)
                {
                    isCNVTableAdded = Boolean.valueOf(cnvTable.toString());
                }

                Object translocationTable = customNGSTemplate.getParamMap().get("TRANSLOCATION_TABLE");
                if (translocationTable != null)
                {
                    isTranslocationTableAdded = Boolean.valueOf(translocationTable.toString());
                }

                Object variantDescription = customNGSTemplate.getParamMap().get("VARIANT_DESCRIPTION_TABLE");
                if (variantDescription != null)
                {                    
                    isVariantDescriptionTableAdded = Boolean.valueOf(variantDescription.toString());
                }

                Object variantColumnsToWrite = customNGSTemplate.getParamMap().get("VARIANT_COLUMNS_TO_WRITE");
                if (variantColumnsToWrite != null)
                {                
                    setVariantTableColumnsToWrite(
                            ClinicalReportTemplateUtil.convertStringToList(
                            ((String) variantColumnsToWrite).replace("[", "").replace("]", ""), ","));
                }                                 

                Object cnvColumnsToWrite = customNGSTemplate.getParamMap().get("CNV_COLUMNS_TO_WRITE");
                if (cnvColumnsToWrite != null)
                {
                    setCNVTableColumnsToWrite(ClinicalReportTemplateUtil.convertStringToList(
                            ((String) cnvColumnsToWrite).replace("[", "").replace("]", ""), ","));
                }

                Object translocationColumnsToWrite = customNGSTemplate.getParamMap().get("TRANSLOCATION_COLUMNS_TO_WRITE");
                if (translocationColumnsToWrite != null)
                {
                    setTranslocationTableColumnsToWrite(ClinicalReportTemplateUtil.convertStringToList(
                            ((String) translocationColumnsToWrite).replace("[", "").replace("]", ""), ","));
                }

                String tempDocPath = PipelineUtil.getProperty("APPLICATION_TEMP_DIR") + "_Header.html";
                String tempFooterPath = PipelineUtil.getProperty("APPLICATION_TEMP_DIR") + "_Footer.html";
                File tempFile = new File(tempDocPath);
                if (tempFile.exists())
                {
                    tempFile.delete();
                }

                Object headerAdded = customNGSTemplate.getParamMap().get("IS_HEADER_ADDED");
                if (headerAdded != null)
                {
                    isHeaderAdded = Boolean.valueOf(headerAdded.toString());
                }

                Object footerAdded = customNGSTemplate.getParamMap().get("IS_FOOTER_ADDED");
                if (footerAdded != null)
                {
                    isFooterAdded = Boolean.valueOf(footerAdded.toString());
                }

                File fileFldrTemplatePath = ClinicalReportTemplateUtil.getClinicalReportTemplateFolder(
                        customNGSTemplate.getParamMap().get(ReportTemplateKeys.SERVER_TEMPLATE_PATH));
                File clinicalTemplateFolder = new File(fileFldrTemplatePath, customNGSTemplate.getId());

                if (isHeaderAdded())
                {
                    String headerFileName = customNGSTemplate.getId() + "_Header";
                    String headerData = ((String) customNGSTemplate.getParamMap().get("Header")).substring(1);
                    headerData = headerData.substring(0, headerData.length() - 1);
                    headerAttributes = ClinicalReportTemplateUtil.splitToMap(headerData);

                    if (headerData.contains("LOGO_ALIGN"))
                    {
                        File sourceLocation = new File(clinicalTemplateFolder, Messages.getMessage(151846) + "IMAGE.png");
                        File targetLocation = new File(PipelineUtil.getProperty("APPLICATION_TEMP_DIR"),  Messages.getMessage(151846) + "IMAGE.png");

                        FileUtils.copyFile(sourceLocation, targetLocation);
                    }
                    File source = new File(clinicalTemplateFolder, headerFileName + ".html");
                    Path target = Paths.get(tempDocPath);
                    Path originalPath = Paths.get(source.getAbsolutePath());
                    if (source.exists())
                    {
                        Files.copy(originalPath, target);
                    }
                }

                if (isFooterAdded())
                {
                    String footerFileName = customNGSTemplate.getId() + "_Footer";

                    String footerData = (String) customNGSTemplate.getParamMap().get("Footer");
                    if (footerData != null)
                    {
                        footerData = footerData.substring(1);
                        footerData = footerData.substring(0, footerData.length() - 1);
                        footerAttributes = ClinicalReportTemplateUtil.splitToMap(footerData);

                        if (footerData.contains("LOGO_ALIGN"))
                        {
                            File sourceLocation = new File(clinicalTemplateFolder, Messages.getMessage(151851) + "IMAGE.png");
                            File targetLocation = new File(PipelineUtil.getProperty("APPLICATION_TEMP_DIR"),  Messages.getMessage(151851) + "IMAGE.png");

                            FileUtils.copyFile(sourceLocation, targetLocation);
                        }
                        File source = new File(clinicalTemplateFolder, footerFileName + ".html");
                        Path target = Paths.get(tempFooterPath);

                        Path originalPath = Paths.get(source.getAbsolutePath());
                        if (source.exists())
                        {
                            Files.copy(originalPath, target, StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                }
            }
            currentTemplate = customNGSTemplate;
        }
        catch (IOException ex)
        {
            templateLogger.error(ex.getMessage());
        }
        catch (Exception ex)
        {
            templateLogger.error(ex.getMessage());
        }
    }

    public void checkDocumentVersion(File currentFile)
    {
        try
        {
            boolean versionChanged = false;
            String surecallVersion = Messages.getMessage(150000);
            Elements result = null;

            Document doc = Jsoup.parse(currentFile, "UTF-8", "http://example.com/");

            //remove the protocol prefix from anchor URLs
            Elements urlLinks = doc.getElementsByTag("a");
            for (org.jsoup.nodes.Element urlLink: urlLinks)
            {
                String attr = urlLink.attr("href");
                if (attr.startsWith("http://") || attr.startsWith("https://"))
                {
                    attr = attr.replaceFirst("^(http|https)://", "");                    
                }
                urlLink.attr("href", attr);
            }

            //check currentFile version
            result = doc.select(HTML.Tag.INPUT + "[" + HTML.Attribute.NAME + "=" + "surecall_version" + "]");
            if (result == null || result.size() == 0)
            {
                versionChanged = true;
                doc.getElementsByTag("body").append("<input type='hidden' name='surecall_version' value='" + surecallVersion + "'>");
            }
            else
            {
                org.jsoup.nodes.Element existingVersion = result.first();
                if (PipelineUtil.versionComparator(existingVersion.val(), versionNumber) <= 0)
                {
                    versionChanged = true;
                    existingVersion.attr("value", surecallVersion);
                }
            }

            if (versionChanged)
            {
                Document newDoc = upgradeDocument(doc);
                FileWriter fstream = new FileWriter(currentFile.getPath(), StandardCharsets.UTF_8);
                BufferedWriter out = new BufferedWriter(fstream);
                out.write(newDoc.html());
                out.flush();
                out.close();
            }
        }
        catch (IOException ex)
        {
            templateLogger.error(ex.getMessage());
        }
        catch (Exception ex)
        {
            templateLogger.error(ex.getMessage());
        }
    }

    public Document upgradeDocument(Document doc)
    {
        Elements elements = doc.select(HTML.Tag.INPUT + "[" + HTML.Attribute.TYPE + "=" + "markedattribute" + "]");
        if (elements.size() != 0)
        {
            for (org.jsoup.nodes.Element ele: elements)
            {
                String eleName = ele.attr("name");
                if (elementNameMap.containsKey(eleName))
                {
                    ele.attr("type", "text");
                    ele.attr("name", elementNameMap.get(eleName));
                    ele.attr("disabled", "true");
                    ele.attr("style", "background-color:lightyellow");
                }
                else
                {
                    String randomStr = "" + (int)(Math.random() * 10000);
                    ele.attr("type", "text");
                    ele.attr("name", "txt" + "_" + randomStr);
                    ele.attr("disabled", "true");
                    ele.attr("style", "background-color:lightyellow");
                }
            }
        }

        elements = doc.select(HTML.Tag.INPUT + "[" + HTML.Attribute.TYPE + "=" + "free_comments" + "]");
        if (elements.size() != 0)
        {
            for (org.jsoup.nodes.Element ele: elements)
            {
                String eleName = ele.attr("name");
                if (eleName.equalsIgnoreCase("8807"))   //Result
                {
                    ele.attr("type", "textarea");
                    ele.attr("name", "txtarea_result");
                    ele.attr("disabled", "true");
                    ele.attr("style", "background-color:lightyellow");
                    ele.attr("rows", "3");
                    ele.attr("cols", "80");
                }
                else if (eleName.equalsIgnoreCase("3093"))  //Comments
                {
                    ele.attr("type", "textarea");
                    ele.attr("name", "txtarea_comments");
                    ele.attr("disabled", "true");
                    ele.attr("style", "background-color:lightyellow");
                    ele.attr("rows", "3");
                    ele.attr("cols", "80");
                }
                else
                {
                    String randomStr = "" + (int)(Math.random() * 10000);
                    ele.attr("type", "textarea");
                    ele.attr("name", "txtarea_" + randomStr);
                    ele.attr("disabled", "true");
                    ele.attr("style", "background-color:lightyellow");
                    ele.attr("rows", "3");
                    ele.attr("cols", "80");
                }
            }
        }

        elements = doc.select(HTML.Tag.TABLE + "[" + HTML.Attribute.VALUE + "=" + "VariantTable" + "]");
        if (elements.size() != 0)
        {
            for (org.jsoup.nodes.Element ele: elements)
            {
                ele.attr("name", "VariantTable");
                ele.attr("contenteditable", "false");
            }
        }

        Elements imgs = doc.getElementsByTag("img");
        if (imgs.size() != 0)
        {
            for (org.jsoup.nodes.Element ele: imgs)
            {
                String href = ele.attr("src");
                if (href.contains("VariantDescription"))
                {
                    ele.attr("name", "VariantDescriptionTable");
                    ele.attr("src", TemplateHTMLEditor.class.getResource(variantDescriptionPNGLocation).toExternalForm());
                }
                else
                {
                    if (!href.contains("file:///"))
                    {
                        ele.attr("src", "file:///" + tempFolderPath + File.separator + ele.attr("src"));
                    }
                }
            }
        }

        elements = doc.select("span:contains(Disclaimer: Agilent SureCall is)");
        if (elements.size() != 0)
        {
            elements.remove();
        }

        elements = doc.select(HTML.Tag.META + "[" + HTML.Attribute.HTTPEQUIV + "=" + "Content-Type" + "]");
        if (elements.size() != 0)
        {
            elements.remove();
        }
        doc.getElementsByTag("head").prepend("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/>");

        return doc;
    }

    public void loadDocument(File file) throws IOException
    {
        final StringBuilder stringBuffer = new StringBuilder();
        BufferedReader br = null;

        try
        {
            checkDocumentVersion(file);
            String sCurrentLine;
            br = new BufferedReader(new FileReader(file, StandardCharsets.UTF_8));

            while ((sCurrentLine = br.readLine()) != null)
            {
                stringBuffer.append(sCurrentLine).append("\n");
            }
             
            final String imageURL = TemplateHTMLEditor.class.getResource(variantDescriptionPNGLocation).toExternalForm();
            String htmlDoc = stringBuffer.toString();

            int index = htmlDoc.indexOf("VariantDescriptionTable");
            if (index != -1)
            {
                int startIndex = htmlDoc.indexOf("\"", htmlDoc.indexOf("src", index));
                stringBuffer.replace(startIndex + 1, htmlDoc.indexOf("\"", startIndex + 1), imageURL);
            }

            Platform.runLater(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        String htmlDoc = stringBuffer.toString();
                        htmlEditor.setHtmlText(htmlDoc);
                    }
                    catch (Exception ex)
                    {
                        templateLogger.error(ex.getMessage());
                    }
                }
            });
        }
        catch (IOException ex)
        {
            templateLogger.error(ex.getMessage());
        }
        catch (Exception ex)
        {
            templateLogger.error(ex.getMessage());
        }
        finally
        {
            if (br != null)
            {
                br.close();
            }
        }
    }

    public void saveDoc(final CustomNGSTemplate template)
    {
        if (template != null)
        {
            final String templateFilePath = ClinicalReportTemplateUtil.getAndCreateClinicalTemplateFilePath(template);

            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    FileWriter fstream = null;
                    BufferedWriter out = null;

                    try
                    {
                        fstream = new FileWriter(templateFilePath, StandardCharsets.UTF_8);
                        out = new BufferedWriter(fstream);

                        out.write(htmlEditor.getHtmlText());
                        out.flush();
                    }
                    catch (IOException ex)
                    {
                        templateLogger.error(ex.getMessage());
                        errorAlert.setTitle(Messages.getMessage(150198));                            
                        errorAlert.setContentText(Messages.getMessage(151872));
                        errorAlert.showAndWait();
                    }
                    catch (Exception ex)
                    {
                        templateLogger.error(ex.getMessage());
                        errorAlert.setTitle(Messages.getMessage(150198));                            
                        errorAlert.setContentText(Messages.getMessage(151872));
                        errorAlert.showAndWait();
                    }
                    finally
                    {
                        try
                        {
                            if (out != null)
                            {
                                out.close();
                            }
                            if (fstream != null)
                            {
                                fstream.close();
                            }
                        }
                        catch (IOException ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    public void saveImages(CustomNGSTemplate template)
    {
        try
        {
            File folder = new File(imagesPath);
            if (folder.exists())
            {
                try
                {
                    File destFolderPath = ClinicalReportTemplateUtil.getClinicalReportTemplateFolder(
                            template.getParamMap().get(ReportTemplateKeys.SERVER_TEMPLATE_PATH));
                    File destFolder = new File(destFolderPath + File.separator + template.getId() + File.separator + "IMAGE");

                    FileUtils.copyDirectory(folder, destFolder);
                }
                catch (IOException ex)
                {
                    templateLogger.error(ex.getMessage());
                }
            }
        }
        catch (Exception ex)
        {
            templateLogger.error(ex.getMessage());
        }
    }

    @Override
    public void markAttribute()
    {
        final StringBuilder jsCode = new StringBuilder();
        jsCode.append("function insertTextBoxAtCursor(html) {\n");
        jsCode.append("var range, node;\n");
        jsCode.append("if (window.getSelection && window.getSelection().getRangeAt) {\n");
        jsCode.append("range = window.getSelection().getRangeAt(0);\n");
        jsCode.append("node = range.createContextualFragment(html);\n");
        jsCode.append("range.insertNode(node);\n");
        jsCode.append("} else if (document.selection && document.selection.createRange) {\n");
        jsCode.append("document.selection.createRange().pasteHTML(html);\n");
        jsCode.append("}}insertTextBoxAtCursor('####html####')");

        Platform.runLater(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    if (checkCursorLocation())
                    {
                        String randomStr = "" + (int)(Math.random() * 10000);
                        NodeList inputList = TemplateHTMLEditor.this.engine.getDocument().getElementsByTagName("input");                        
                        for (int i = 0; i < inputList.getLength(); i++)
                        {
                            HTMLInputElement inputElement = (HTMLInputElement) inputList.item(i);
                            if (("txt_" + randomStr).equalsIgnoreCase(inputElement.getName()))
                            {
                                randomStr = "" + (int)(Math.random() * 10000);
                            }
                        }

                        String html = "<input type=\"text\" name=\"txt" + "_" + randomStr + "\" id=\"" + randomStr + "\" disabled "
                                + "style=\"background-color:rgb(255, 255, 224)\">";
                        engine.executeScript(jsCode.toString().replace("####html####", escapeJavaStyleString(html, true, true)));
                    }
                    else
                    { 
                        errorAlert.setTitle(Messages.getMessage(150198));                            
                        errorAlert.setContentText(Messages.getMessage(152411));
                        errorAlert.showAndWait();
                    }
                }
                catch(JSException ex) 
                {
                    templateLogger.error(ex.getMessage());
                }
                catch(Exception ex)
                {
                    templateLogger.error(ex.getMessage());
                }
            }
        });
    }
    
    @Override
    public void variantTableValidation() 
    {
        Platform.runLater(new Runnable()
        {
            @Override
            public void run()
            {
                try 
                {                                
                    if (checkCursorLocation()) 
                    {
                        flgCursorLocation = true;
                    }    

                    if (checkVariantTable())
                    {
                        flgVariantTable = true;
                    }
                }
                catch(JSException ex) 
                {
                    templateLogger.error(ex.getMessage());
                }
                catch(Exception ex)
                {
                    templateLogger.error(ex.getMessage());
                }
            }
        });
    }
    
    @Override
    public void cnvTableValidation() 
    {
        Platform.runLater(new Runnable()
        {
            @Override
            public void run()
            {
                try 
                {                                
                    if (checkCursorLocation()) 
                    {
                        flgCursorLocation = true;
                    }    

                    if (checkCNVTable())
                    {
                        flgCNVTable = true;
                    }
                }
                catch(JSException ex) 
                {
                    templateLogger.error(ex.getMessage());
                }
                catch(Exception ex)
                {
                    templateLogger.error(ex.getMessage());
                }
            }
        });
    }
    
    @Override
    public void translocationTableValidation() 
    {
        Platform.runLater(new Runnable()
        {
            @Override
            public void run()
            {
                try 
                {                                
                    if (checkCursorLocation()) 
                    {
                        flgCursorLocation = true;
                    }    

                    if (checkTranslocationTable())
                    {
                        flgTranslocationTable = true;
                    }
                }
                catch(JSException ex) 
                {
                    templateLogger.error(ex.getMessage());
                }
                catch(Exception ex)
                {
                    templateLogger.error(ex.getMessage());
                }
            }
        });
    }
    
    @Override
    public void insertVariantTable() {
        flgInsertVariantTable = false;
        
        if (flgCursorLocation)
        {
            flgCursorLocation = false;

            if (flgVariantTable)
            {
                flgVariantTable = false;

                int selection = JOptionPane.showConfirmDialog(
                    null,
                    Messages.getMessage(151873),
                    null,
                    JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

                if (selection != JOptionPane.YES_OPTION) {
                    return;
                }
            }

            variantTableColumnsToWrite = new VariantTableColumnsDialog().getColumnsToWrite();
            flgInsertVariantTable = true;
        }
        else
        { 
            JOptionPane.showMessageDialog(null, Messages.getMessage(152411), Messages.getMessage(150198), JOptionPane.ERROR_MESSAGE);
        }
        
        final StringBuilder jsCodeDeleteTable = new StringBuilder();
        
        jsCodeDeleteTable.append(" function deleteVariantTable(html) {\n");
        jsCodeDeleteTable.append(" var range = document.createRange(); \n");
        jsCodeDeleteTable.append(" var refNode = document.getElementsByName(html).item(0); \n");        
        jsCodeDeleteTable.append(" if(refNode != null){ \n");
        jsCodeDeleteTable.append(" range.selectNode(refNode); \n");
        jsCodeDeleteTable.append(" range.deleteContents(); \n");
        jsCodeDeleteTable.append(" }} deleteVariantTable('####html####')");
                
        final StringBuilder jsCodeInsertTable = new StringBuilder();
        
        jsCodeInsertTable.append(" function insertVariantTable(html) { \n");
        jsCodeInsertTable.append(" var range; \n");
        
        jsCodeInsertTable.append(" var tbl = document.createElement('table'); \n");       
        jsCodeInsertTable.append(" tbl.setAttribute('name','VariantTable'); \n");
        jsCodeInsertTable.append(" tbl.setAttribute('value','VariantTable'); \n");
        jsCodeInsertTable.append(" tbl.setAttribute('width','100%'); \n");
        jsCodeInsertTable.append(" tbl.setAttribute('contenteditable','false'); \n");
        
        jsCodeInsertTable.append(" var tblBody = document.createElement('tbody'); \n");
        jsCodeInsertTable.append(" for (var i = 0; i < 2; i++) { \n");
        jsCodeInsertTable.append(" var row = document.createElement('tr'); \n");
        jsCodeInsertTable.append(" for (var j = 0; j < arguments.length; j++) { \n");
        jsCodeInsertTable.append(" var cell; \n");
        jsCodeInsertTable.append(" if(i == 0){ \n");
        jsCodeInsertTable.append(" cell = document.createElement('th'); \n");
        jsCodeInsertTable.append(" cell.setAttribute('align','left'); \n");
        jsCodeInsertTable.append(" cell.style.padding='5px 5px 5px 5px'; cell.style.height='60px'; cell.style.background='#99CC00'; \n");
        jsCodeInsertTable.append(" var cellText = document.createTextNode(arguments[j]); \n");
        jsCodeInsertTable.append(" cell.appendChild(cellText); \n");
        jsCodeInsertTable.append(" } else {\n");      
        jsCodeInsertTable.append(" cell = document.createElement('td'); \n");
        jsCodeInsertTable.append(" cell.style.borderColor='black'; cell.style.borderStyle='solid'; cell.style.borderWidth='thin';} \n");
        jsCodeInsertTable.append(" row.appendChild(cell);} \n");
        jsCodeInsertTable.append(" tblBody.appendChild(row);} \n");
        jsCodeInsertTable.append(" tbl.appendChild(tblBody); \n");
        
        jsCodeInsertTable.append(" if (window.getSelection && window.getSelection().getRangeAt) { \n");
        jsCodeInsertTable.append(" range = window.getSelection().getRangeAt(0); \n");
        jsCodeInsertTable.append(" range.insertNode(tbl); \n");
        jsCodeInsertTable.append(" } else if (document.selection && document.selection.createRange) { \n");
        jsCodeInsertTable.append(" document.selection.createRange().pasteHTML(tbl);\n");
        jsCodeInsertTable.append("}} insertVariantTable(####html####)");

        Platform.runLater(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {   
                    
                    if (!flgInsertVariantTable)
                    {
                        return;
                    }
                    
                    if (variantTableColumnsToWrite == null || variantTableColumnsToWrite.size() == 0)
                    { 
                        isVariantTableAdded = false;
                        return;
                    }

                    StringBuilder columns = new StringBuilder();                    
                    
                    for (int index = 0; index < variantTableColumnsToWrite.size(); index++)
                    {
                        String value = variantTableColumnsToWrite.get(index);
                        if (index == 0)
                        {
                            columns.append("'" + value + "'");
                        }
                        else
                        {
                            columns.append(",'" + value + "'");
                        }
                    }                    
                    engine.executeScript(jsCodeDeleteTable.toString().replace("####html####", "VariantTable"));
                    engine.executeScript(jsCodeInsertTable.toString().replace("####html####", columns.toString()));
                }
                catch(JSException ex) 
                {
                    templateLogger.error(ex.getMessage());
                }
                catch(Exception ex)
                {
                    templateLogger.error(ex.getMessage());
                }
            }
        });
        isVariantTableAdded = true;
    }
    
    @Override
    public void insertCNVTable() {
        flgInsertCNVTable = false;
        
        if (flgCursorLocation)
        {
            flgCursorLocation = false;

            if (flgCNVTable)
            {
                flgCNVTable = false;

                int selection = JOptionPane.showConfirmDialog(
                    null,
                    Messages.getMessage(151873),
                    null,
                    JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

                if (selection != JOptionPane.YES_OPTION) {
                    return;
                }
            }

            cnvTableColumnsToWrite = new CNVTableColumnsDialog().getColumnsToWrite();
            flgInsertCNVTable = true;
        }
        else
        { 
            JOptionPane.showMessageDialog(null, Messages.getMessage(152411), Messages.getMessage(150198), JOptionPane.ERROR_MESSAGE);
        }
        
        final StringBuilder jsCodeDeleteTable = new StringBuilder();
        
        jsCodeDeleteTable.append(" function deleteCNVTable(html) {\n");
        jsCodeDeleteTable.append(" var range = document.createRange(); \n");
        jsCodeDeleteTable.append(" var refNode = document.getElementsByName(html).item(0); \n");        
        jsCodeDeleteTable.append(" if(refNode != null){ \n");
        jsCodeDeleteTable.append(" range.selectNode(refNode); \n");
        jsCodeDeleteTable.append(" range.deleteContents(); \n");
        jsCodeDeleteTable.append(" }} deleteCNVTable('####html####')");
                
        final StringBuilder jsCodeInsertTable = new StringBuilder();
        
        jsCodeInsertTable.append(" function insertCNVTable(html) { \n");
        jsCodeInsertTable.append(" var range; \n");
        
        jsCodeInsertTable.append(" var tbl = document.createElement('table'); \n");
        jsCodeInsertTable.append(" tbl.setAttribute('name','CNVTable'); \n");
        jsCodeInsertTable.append(" tbl.setAttribute('value','CNVTable'); \n");
        jsCodeInsertTable.append(" tbl.setAttribute('width','100%'); \n");
        jsCodeInsertTable.append(" tbl.setAttribute('contenteditable','false'); \n");
        
        jsCodeInsertTable.append(" var tblBody = document.createElement('tbody'); \n");
        jsCodeInsertTable.append(" for (var i = 0; i < 2; i++) { \n");
        jsCodeInsertTable.append(" var row = document.createElement('tr'); \n");
        jsCodeInsertTable.append(" for (var j = 0; j < arguments.length; j++) { \n");
        jsCodeInsertTable.append(" var cell; \n");
        jsCodeInsertTable.append(" if(i == 0){ \n");
        jsCodeInsertTable.append(" cell = document.createElement('th'); \n");
        jsCodeInsertTable.append(" cell.setAttribute('align','left'); \n");
        jsCodeInsertTable.append(" cell.style.padding='5px 5px 5px 5px'; cell.style.height='60px'; cell.style.background='#99CC00'; \n");
        jsCodeInsertTable.append(" var cellText = document.createTextNode(arguments[j]); \n");
        jsCodeInsertTable.append(" cell.appendChild(cellText); \n");
        jsCodeInsertTable.append(" } else {\n");      
        jsCodeInsertTable.append(" cell = document.createElement('td'); \n");
        jsCodeInsertTable.append(" cell.style.borderColor='black'; cell.style.borderStyle='solid'; cell.style.borderWidth='thin';} \n");
        jsCodeInsertTable.append(" row.appendChild(cell);} \n");
        jsCodeInsertTable.append(" tblBody.appendChild(row);} \n");
        jsCodeInsertTable.append(" tbl.appendChild(tblBody); \n");
        
        jsCodeInsertTable.append(" if (window.getSelection && window.getSelection().getRangeAt) { \n");
        jsCodeInsertTable.append(" range = window.getSelection().getRangeAt(0); \n");
        jsCodeInsertTable.append(" range.insertNode(tbl); \n");
        jsCodeInsertTable.append(" } else if (document.selection && document.selection.createRange) { \n");
        jsCodeInsertTable.append(" document.selection.createRange().pasteHTML(tbl);\n");
        jsCodeInsertTable.append("}} insertCNVTable(####html####)");

        Platform.runLater(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {   
                    
                    if (!flgInsertCNVTable)
                    {
                        return;
                    }
                    
                    if (cnvTableColumnsToWrite == null || cnvTableColumnsToWrite.size() == 0)
                    { 
                        isCNVTableAdded = false;
                        return;
                    }

                    StringBuilder columns = new StringBuilder();                    
                    
                    for (int index = 0; index < cnvTableColumnsToWrite.size(); index++)
                    {
                        String value = cnvTableColumnsToWrite.get(index);
                        if (index == 0)
                        {
                            columns.append("'" + value + "'");
                        }
                        else
                        {
                            columns.append(",'" + value + "'");
                        }
                    }

                    engine.executeScript(jsCodeDeleteTable.toString().replace("####html####", "CNVTable"));
                    engine.executeScript(jsCodeInsertTable.toString().replace("####html####", columns.toString()));
                }
                catch(JSException ex) 
                {
                    templateLogger.error(ex.getMessage());
                }
                catch(Exception ex)
                {
                    templateLogger.error(ex.getMessage());
                }
            }
        });
        isCNVTableAdded = true;
    }
    
    @Override
    public void insertTranslocationTable() {
        flgInsertTranslocationTable = false;
        
        if (flgCursorLocation)
        {
            flgCursorLocation = false;

            if (flgTranslocationTable)
            {
                flgTranslocationTable = false;

                int selection = JOptionPane.showConfirmDialog(
                    null,
                    Messages.getMessage(151873),
                    null,
                    JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

                if (selection != JOptionPane.YES_OPTION) {
                    return;
                }
            }

            translocationTableColumnsToWrite = new TranslocationTableColumnsDialog().getColumnsToWrite();
            flgInsertTranslocationTable = true;
        }
        else
        { 
            JOptionPane.showMessageDialog(null, Messages.getMessage(152411), Messages.getMessage(150198), JOptionPane.ERROR_MESSAGE);
        }
        
        final StringBuilder jsCodeDeleteTable = new StringBuilder();
        
        jsCodeDeleteTable.append(" function deleteTranslocationTable(html) {\n");
        jsCodeDeleteTable.append(" var range = document.createRange(); \n");
        jsCodeDeleteTable.append(" var refNode = document.getElementsByName(html).item(0); \n");        
        jsCodeDeleteTable.append(" if(refNode != null){ \n");
        jsCodeDeleteTable.append(" range.selectNode(refNode); \n");
        jsCodeDeleteTable.append(" range.deleteContents(); \n");
        jsCodeDeleteTable.append(" }} deleteTranslocationTable('####html####')");
                
        final StringBuilder jsCodeInsertTable = new StringBuilder();
        
        jsCodeInsertTable.append(" function insertTranslocationTable(html) { \n");
        jsCodeInsertTable.append(" var range; \n");
        
        jsCodeInsertTable.append(" var tbl = document.createElement('table'); \n");
        jsCodeInsertTable.append(" tbl.setAttribute('name','TranslocationTable'); \n");
        jsCodeInsertTable.append(" tbl.setAttribute('value','TranslocationTable'); \n");
        jsCodeInsertTable.append(" tbl.setAttribute('width','100%'); \n");
        jsCodeInsertTable.append(" tbl.setAttribute('contenteditable','false'); \n");
        
        jsCodeInsertTable.append(" var tblBody = document.createElement('tbody'); \n");
        jsCodeInsertTable.append(" for (var i = 0; i < 2; i++) { \n");
        jsCodeInsertTable.append(" var row = document.createElement('tr'); \n");
        jsCodeInsertTable.append(" for (var j = 0; j < arguments.length; j++) { \n");
        jsCodeInsertTable.append(" var cell; \n");
        jsCodeInsertTable.append(" if(i == 0){ \n");
        jsCodeInsertTable.append(" cell = document.createElement('th'); \n");
        jsCodeInsertTable.append(" cell.setAttribute('align','left'); \n");
        jsCodeInsertTable.append(" cell.style.padding='5px 5px 5px 5px'; cell.style.height='60px'; cell.style.background='#99CC00'; \n");
        jsCodeInsertTable.append(" var cellText = document.createTextNode(arguments[j]); \n");
        jsCodeInsertTable.append(" cell.appendChild(cellText); \n");
        jsCodeInsertTable.append(" } else {\n");      
        jsCodeInsertTable.append(" cell = document.createElement('td'); \n");
        jsCodeInsertTable.append(" cell.style.borderColor='black'; cell.style.borderStyle='solid'; cell.style.borderWidth='thin';} \n");
        jsCodeInsertTable.append(" row.appendChild(cell);} \n");
        jsCodeInsertTable.append(" tblBody.appendChild(row);} \n");
        jsCodeInsertTable.append(" tbl.appendChild(tblBody); \n");
        
        jsCodeInsertTable.append(" if (window.getSelection && window.getSelection().getRangeAt) { \n");
        jsCodeInsertTable.append(" range = window.getSelection().getRangeAt(0); \n");
        jsCodeInsertTable.append(" range.insertNode(tbl); \n");
        jsCodeInsertTable.append(" } else if (document.selection && document.selection.createRange) { \n");
        jsCodeInsertTable.append(" document.selection.createRange().pasteHTML(tbl);\n");
        jsCodeInsertTable.append("}} insertTranslocationTable(####html####)");

        Platform.runLater(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {   
                    
                    if (!flgInsertTranslocationTable)
                    {
                        return;
                    }
                    
                    if (translocationTableColumnsToWrite == null || translocationTableColumnsToWrite.size() == 0)
                    { 
                        isTranslocationTableAdded = false;
                        return;
                    }

                    StringBuilder columns = new StringBuilder();                    
                    
                    for (int index = 0; index < translocationTableColumnsToWrite.size(); index++)
                    {
                        String value = translocationTableColumnsToWrite.get(index);
                        if (index == 0)
                        {
                            columns.append("'" + value + "'");
                        }
                        else
                        {
                            columns.append(",'" + value + "'");
                        }
                    }

                    engine.executeScript(jsCodeDeleteTable.toString().replace("####html####", "TranslocationTable"));
                    engine.executeScript(jsCodeInsertTable.toString().replace("####html####", columns.toString()));
                }
                catch(JSException ex) 
                {
                    templateLogger.error(ex.getMessage());
                }
                catch(Exception ex)
                {
                    templateLogger.error(ex.getMessage());
                }               
            }
        });
        isTranslocationTableAdded = true;
    }

    @Override
    public void insertVariantDesc()
    {
        final StringBuilder jsCheckStartLocation = new StringBuilder();
        jsCheckStartLocation.append(" function checkLocation(html) { \n");
        jsCheckStartLocation.append(" var range = document.createRange(); \n");
        jsCheckStartLocation.append(" range.selectNode(document.getElementsByTagName('table').item(html)); \n");
        jsCheckStartLocation.append(" range.collapse(true); \n");
        jsCheckStartLocation.append(" if (window.getSelection && window.getSelection().getRangeAt) {\n");
        jsCheckStartLocation.append(" return window.getSelection().getRangeAt(0).compareBoundaryPoints(Range.END_TO_END,range); \n");
        jsCheckStartLocation.append(" }} checkLocation('####html####')");
        
        final StringBuilder jsCheckEndLocation = new StringBuilder();
        jsCheckEndLocation.append(" function checkLocation(html) { \n");
        jsCheckEndLocation.append(" var range = document.createRange(); \n");
        jsCheckEndLocation.append(" range.selectNode(document.getElementsByTagName('table').item(html)); \n");
        jsCheckEndLocation.append(" range.collapse(false); \n");
        jsCheckEndLocation.append(" if (window.getSelection && window.getSelection().getRangeAt) {\n");
        jsCheckEndLocation.append(" return window.getSelection().getRangeAt(0).compareBoundaryPoints(Range.END_TO_END,range); \n");
        jsCheckEndLocation.append(" }} checkLocation('####html####')");
        
        final StringBuilder jsCodeDeleteContent = new StringBuilder();
        jsCodeDeleteContent.append(" function deleteContent(html) {\n");
        jsCodeDeleteContent.append(" var range = document.createRange(); \n");
        jsCodeDeleteContent.append(" var refNode = document.getElementsByName(html).item(0); \n");        
        jsCodeDeleteContent.append(" if(refNode != null){ \n");
        jsCodeDeleteContent.append(" range.selectNode(refNode); \n");
        jsCodeDeleteContent.append(" range.deleteContents(); \n");
        jsCodeDeleteContent.append(" }} deleteContent('####html####')");
        
        final StringBuilder jsCodeInsertTable = new StringBuilder();
        jsCodeInsertTable.append(" function insertImageAtCursor(html) {\n");
        jsCodeInsertTable.append(" var range; \n");
        jsCodeInsertTable.append(" var paragraphNode = document.createElement('p'); \n");
        jsCodeInsertTable.append(" paragraphNode.setAttribute('value','VARIANT_DESCRIPTION_TABLE') \n");
        jsCodeInsertTable.append(" var imageNode = document.createElement('img'); \n");
        jsCodeInsertTable.append(" imageNode.name = 'VariantDescriptionTable'; \n");
        jsCodeInsertTable.append(" imageNode.src = html; \n");
        jsCodeInsertTable.append(" imageNode.height = 200; \n");
        jsCodeInsertTable.append(" imageNode.width = 700; \n");
        jsCodeInsertTable.append(" paragraphNode.appendChild(imageNode); \n");
        jsCodeInsertTable.append(" if (window.getSelection && window.getSelection().getRangeAt){ \n");
        jsCodeInsertTable.append(" range = window.getSelection().getRangeAt(0);\n");
        jsCodeInsertTable.append(" range.insertNode(paragraphNode);\n");
        jsCodeInsertTable.append(" } else if (document.selection && document.selection.createRange){ \n");
        jsCodeInsertTable.append(" document.selection.createRange().pasteHTML(imageNode);} \n");
        jsCodeInsertTable.append(" } insertImageAtCursor('####html####')");

        final String imgSrc = ClinicalReportTemplateUtil.class.getResource(variantDescriptionPNGLocation).toExternalForm();
        final String deleteName = "VariantDescriptionTable";
        Platform.runLater(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {                                
                    if (checkCursorLocation())
                    {
                        if (checkVariantDesc())
                        {
                            confirmationAlert.setTitle(Messages.getMessage(150487));                            
                            confirmationAlert.setContentText(Messages.getMessage(151904));
                            Optional<ButtonType> cancelResult = confirmationAlert.showAndWait();

                            if (cancelResult.get() == ButtonType.CANCEL)
                            {
                                return;
                            }
                        }

                        Integer tableCounter = (Integer)engine.executeScript("document.getElementsByTagName('table').length");

                        // refuse to insert while the cursor lies inside an existing table
                        for (int tableIndex = 0; tableIndex < tableCounter; tableIndex++)
                        {
                            Integer start = (Integer)engine.executeScript(jsCheckStartLocation.toString().replace("####html####", String.valueOf(tableIndex) ));
                            Integer end = (Integer)engine.executeScript(jsCheckEndLocation.toString().replace("####html####", String.valueOf(tableIndex) ));
                            if (start == 1 && end == -1)
                            {
                                errorAlert.setTitle(Messages.getMessage(150198));                            
                                errorAlert.setContentText(Messages.getMessage(151906));
                                errorAlert.showAndWait();
                                return;
                            }
                        }
                        engine.executeScript(jsCodeDeleteContent.toString().replace("####html####", deleteName));

                        engine.executeScript(jsCodeInsertTable.toString().replace("####html####", escapeJavaStyleString(imgSrc, true, true)));
                    }
                    else
                    { 
                        errorAlert.setTitle(Messages.getMessage(150198));                            
                        errorAlert.setContentText(Messages.getMessage(152411));
                        errorAlert.showAndWait();
                    }
                }
                catch(JSException ex) 
                {
                    templateLogger.error(ex.getMessage());
                }
                catch(Exception ex)
                {
                    templateLogger.error(ex.getMessage());
                }
            }
        });
        isVariantDescriptionTableAdded = true;
    }

    @Override
    public void insertFreeComment()
    {
        final StringBuilder jsCode = new StringBuilder();
        jsCode.append(" function insertTextAreaAtCursor(html) {\n");
        jsCode.append(" var range, node;\n");
        jsCode.append(" if (window.getSelection && window.getSelection().getRangeAt) {\n");
        jsCode.append(" range = window.getSelection().getRangeAt(0);\n");
        jsCode.append(" node = range.createContextualFragment(html);\n");
        jsCode.append(" range.insertNode(node);\n");
        jsCode.append(" } else if (document.selection && document.selection.createRange) {\n");
        jsCode.append(" document.selection.createRange().pasteHTML(html);} \n");
        jsCode.append(" }insertTextAreaAtCursor('####html####')");
        
        Platform.runLater(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    if (checkCursorLocation())
                    {
                        String randomStr = "" + (int)(Math.random() * 10000);
                        NodeList inputList = TemplateHTMLEditor.this.engine.getDocument().getElementsByTagName("textarea");
                        
                        for (int i = 0; i < inputList.getLength(); i++)
                        {
                            HTMLTextAreaElement inputElement = (HTMLTextAreaElement) inputList.item(i);
                            if (("txtarea_" + randomStr).equalsIgnoreCase(inputElement.getName()))
                            {
                                randomStr = "" + (int)(Math.random() * 10000);
                            }
                        }
                        String html = "<textarea name=\"txtarea" + "_" + randomStr + "\" id=\"" + randomStr + "\" rows=\"3\" cols=\"80\" disabled "
                                + "style=\"background-color:rgb(255, 255, 224); resize:none\">";
                        engine.executeScript(jsCode.toString().replace("####html####", escapeJavaStyleString(html, true, true)));
                    }
                    else
                    { 
                        errorAlert.setTitle(Messages.getMessage(150198));                            
                        errorAlert.setContentText(Messages.getMessage(152411));
                        errorAlert.showAndWait();
                    }
                }
                catch(JSException ex) 
                {
                    templateLogger.error(ex.getMessage());
                }
                catch(Exception ex)
                {
                    templateLogger.error(ex.getMessage());
                }
            }
        });
    }

    @Override
    public void replaceElementName()
    {
        String eleName2 = "";
        if (null != engine.getDocument())
        {
            engine.getDocument().normalize();

            NodeList inputList = engine.getDocument().getElementsByTagName("input");
            for (int i = 0; i < inputList.getLength(); i++)
            {
                HTMLInputElement inputElement = (HTMLInputElement) inputList.item(i);
                String eleName1 = inputElement.getName();
                for (int j = i + 1; j < inputList.getLength(); j++)
                {
                    HTMLInputElement inputElementTemp = (HTMLInputElement) inputList.item(j);
                    eleName2 = inputElementTemp.getName();
                    if (eleName1.equals(eleName2))
                    {
                        int randomNum = (int) (Math.random() * 10000);
                        inputElementTemp.setName(eleName2 + "_" + randomNum);
                        inputElementTemp.setId(inputElementTemp.getId() + "_" + randomNum);
                    }
                }
            }

            inputList = engine.getDocument().getElementsByTagName("textarea");
            for (int i = 0; i < inputList.getLength(); i++)
            {
                HTMLTextAreaElement inputElement = (HTMLTextAreaElement) inputList.item(i);
                String eleName1 = inputElement.getName();
                for (int j = i + 1; j < inputList.getLength(); j++)
                {
                    HTMLTextAreaElement inputElementTemp = (HTMLTextAreaElement) inputList.item(j);
                    eleName2 = inputElementTemp.getName();
                    if (eleName1.equals(eleName2))
                    {
                        int randomNum = (int) (Math.random() * 10000);
                        inputElementTemp.setName(eleName2 + "_" + randomNum);
                        inputElementTemp.setId(inputElementTemp.getId() + "_" + randomNum);
                    }
                }
            }
        }
    }

    public boolean checkCursorLocation()
    {
        Integer rangeCounter = (Integer) engine.executeScript("window.getSelection().rangeCount");

        if (rangeCounter != 0)
        {
            return true;
        }
        return false;
    }

    public Boolean checkVariantTable()
    {
        final StringBuilder jsCode = new StringBuilder();
        jsCode.append(" function checkVariantTable(html) { \n");
        jsCode.append(" if(document.getElementsByName(html).item(0) != null) \n");
        jsCode.append(" {return true;} \n");
        jsCode.append(" else {return false;} \n");
        jsCode.append(" } checkVariantTable('####html####')");
        
        return (Boolean) engine.executeScript(jsCode.toString().replace("####html####", "VariantTable"));
    }
    
    public Boolean checkTranslocationTable()
    {
        final StringBuilder jsCode = new StringBuilder();
        jsCode.append(" function checkTranslocationTable(html) { \n");
        jsCode.append(" if(document.getElementsByName(html).item(0) != null) \n");
        jsCode.append(" {return true;} \n");
        jsCode.append(" else {return false;} \n");
        jsCode.append(" } checkTranslocationTable('####html####')");
        
        return (Boolean) engine.executeScript(jsCode.toString().replace("####html####", "TranslocationTable"));
    }
    
    public Boolean checkCNVTable()
    {
        final StringBuilder jsCode = new StringBuilder();
        jsCode.append(" function checkCNVTable(html) { \n");
        jsCode.append(" if(document.getElementsByName(html).item(0) != null) \n");
        jsCode.append(" {return true;} \n");
        jsCode.append(" else {return false;} \n");
        jsCode.append(" } checkCNVTable('####html####')");
        
        return (Boolean) engine.executeScript(jsCode.toString().replace("####html####", "CNVTable"));
    }

    public int variantTableCount()
    {
        final StringBuilder jsCode = new StringBuilder();
        jsCode.append(" function variantTableCount(html) { \n");
        jsCode.append(" return document.getElementsByName(html).length; \n");
        jsCode.append(" } variantTableCount('####html####')");
        Integer count = (Integer) engine.executeScript(jsCode.toString().replace("####html####", "VariantTable"));
        return count;
    }

    public Boolean checkVariantDesc()
    {
        final StringBuilder jsCode = new StringBuilder();
        jsCode.append(" function checkVariantDesc(html) { \n");
        jsCode.append(" if(document.getElementsByName(html).item(0) != null) \n");
        jsCode.append(" {return true;} \n");
        jsCode.append(" else {return false;} \n");
        jsCode.append(" } checkVariantDesc('####html####')");
        return (Boolean) engine.executeScript(jsCode.toString().replace("####html####", "VariantDescriptionTable"));
    }

    public int variantDescCount()
    {
        final StringBuilder jsCode = new StringBuilder();
        jsCode.append(" function variantDescCount(html) { \n");
        jsCode.append(" return document.getElementsByName(html).length; \n");
        jsCode.append(" } variantDescCount('####html####')");
        Integer count = (Integer) engine.executeScript(jsCode.toString().replace("####html####", "VariantDescriptionTable"));
        return count;
    }

    @Override
    public void insertHeader()
    {
        HeaderFooterDialog headerFooterDialog = new HeaderFooterDialog(Messages.getMessage(151846), currentTemplate, headerAttributes);
        isSaveActionPerformed = headerFooterDialog.isSaveActionPerformed();
        if (isSaveActionPerformed)
        {
            headerAttributes = headerFooterDialog.getHeaderFooterAttributes();
            isHeaderAdded = true;
        }
    }

    @Override
    public void insertFooter()
    {
        HeaderFooterDialog headerFooterDialog = new HeaderFooterDialog(Messages.getMessage(151851), currentTemplate, footerAttributes);
        isSaveActionPerformed = headerFooterDialog.isSaveActionPerformed();
        if (isSaveActionPerformed)
        {
            footerAttributes = headerFooterDialog.getHeaderFooterAttributes();
            isFooterAdded = true;
        }
    }

    @Override
    public boolean isHeaderAdded()
    {
        return isHeaderAdded;
    }

    @Override
    public boolean isFooterAdded()
    {
        return isFooterAdded;
    }

    @Override
    public boolean isSaveActionPerformed()
    {
        return isSaveActionPerformed;
    }

    @Override
    public String getText()
    {
        if (Platform.isFxApplicationThread())
        {
            return htmlEditor.getHtmlText();
        }
        // the editor's document may only be read on the JavaFX thread
        FutureTask<String> htmlText = new FutureTask<String>(() -> htmlEditor.getHtmlText());
        Platform.runLater(htmlText);
        try
        {
            return htmlText.get();
        }
        catch (InterruptedException | ExecutionException ex)
        {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * @return the variantTableColumnsToWrite
     */
    public List<String> getVariantTableColumnsToWrite()
    {
        return variantTableColumnsToWrite;
    }

    /**
     * @param variantTableColumnsToWrite the variantTableColumnsToWrite to set
     */
    public void setVariantTableColumnsToWrite(List<String> variantTableColumnsToWrite)
    {
        this.variantTableColumnsToWrite = variantTableColumnsToWrite;
    }

    public List<String> getCNVTableColumnsToWrite()
    {
        return cnvTableColumnsToWrite;
    }

    public void setCNVTableColumnsToWrite(List<String> cnvTableColumnsToWrite)
    {
        this.cnvTableColumnsToWrite = cnvTableColumnsToWrite;
    }
    
    public List<String> getTranslocationTableColumnsToWrite()
    {
        return translocationTableColumnsToWrite;
    }

    public void setTranslocationTableColumnsToWrite(List<String> translocationTableColumnsToWrite)
    {
        this.translocationTableColumnsToWrite = translocationTableColumnsToWrite;
    }

    /**
     * @return the isVariantTableAdded
     */
    public boolean isVariantTableAdded()
    {
        return isVariantTableAdded;
    }

    public boolean isCNVTableAdded()
    {
        return isCNVTableAdded;
    }

    public boolean isTranslocationTableAdded()
    {
        return isTranslocationTableAdded;
    }

    /**
     * @return the headerAttributes
     */
    public Map<String, String> getHeaderAttributes()
    {
        return headerAttributes;
    }

    /**
     * @return the footerAttributes
     */
    public Map<String, String> getFooterAttributes()
    {
        return footerAttributes;
    }

    private static String hex(int i)
    {
        return Integer.toHexString(i);
    }
    
    public static void setbPageDirty(boolean bPageDirty) {
        ((IRightPaneLeftPaneContainer) MainApp.getSpringAppContext().getBean("clinicalTemplatePanel")).setbPageDirty(bPageDirty);
    }

    /**
     * @return the isVariantDescriptionTableAdded
     */
    public boolean isVariantDescriptionTableAdded()
    {
        return isVariantDescriptionTableAdded;
    }
    
    public void removeKeyListeners() {    
        getInputMap().clear();
    }
    
    // Escapes a string so it can be embedded in a JavaScript string literal.
    private static String escapeJavaStyleString(String str, boolean escapeSingleQuotes, boolean escapeForwardSlash) {
        StringBuilder out = new StringBuilder("");
        if (str == null)
                return null;
        int sz;
        sz = str.length();
        for (int i = 0; i < sz; i++) {
                char ch = str.charAt(i);

                // handle unicode
                if (ch > 0xfff) {
                        out.append("\\u").append(hex(ch));
                } else if (ch > 0xff) {
                        out.append("\\u0").append(hex(ch));
                } else if (ch > 0x7f) {
                        out.append("\\u00").append(hex(ch));
                } else if (ch < 32) {
                        switch (ch) {
                        case '\b':
                                out.append('\\');
                                out.append('b');
                                break;
                        case '\n':
                                out.append('\\');
                                out.append('n');
                                break;
                        case '\t':
                                out.append('\\');
                                out.append('t');
                                break;
                        case '\f':
                                out.append('\\');
                                out.append('f');
                                break;
                        case '\r':
                                out.append('\\');
                                out.append('r');
                                break;
                        default:
                                if (ch > 0xf) {
                                        out.append("\\u00").append(hex(ch));
                                } else {
                                        out.append("\\u000").append(hex(ch));
                                }
                                break;
                        }
                } else {
                        switch (ch) {
                        case '\'':
                                if (escapeSingleQuotes) {
                                        out.append('\\');
                                }
                                out.append('\'');
                                break;
                        case '"':
                                out.append('\\');
                                out.append('"');
                                break;
                        case '\\':
                                out.append('\\');
                                out.append('\\');
                                break;
                        case '/':
                                if (escapeForwardSlash) {
                                        out.append('\\');
                                }
                                out.append('/');
                                break;
                        default:
                                out.append(ch);
                                break;
                        }
                }
        }
        return out.toString();
    }
}
