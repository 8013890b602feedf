/*
 * Imports a Word .doc file as a new custom clinical template in HTML form. doJob builds a
 * CustomNGSTemplate with a default footer and the source path, then convertDocToHtml extracts the
 * embedded pictures into an IMAGE folder in the temp directory and converts the document to HTML
 * with Apache POI. The HTML is then post-processed: text-align moves from the class rules of the
 * style block into inline styles, and image placeholder comments become img tags, with EMF
 * pictures first rendered to JPEG. doJob also writes a disclaimer footer HTML file into the temp
 * directory, and it reports the outcome through the IS_IMPORT_TEMPALTE_CMD context flag, showing
 * an error dialog when the import fails. parseWordText must run before writeFo, because
 * replaceImages reads the picList it fills.
 */
package com.telvizo.reportTemplate.framework.worker;

import com.telvizo.framework.command.Work;
import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.genepanel.utility.PipelineUtil;
import com.telvizo.reportTemplate.constants.ReportTemplateKeys;
import com.telvizo.reportTemplate.entities.CustomNGSTemplate;
import com.telvizo.reportTemplate.ui.dialog.HeaderFooterDialog;
import com.telvizo.reportTemplate.ui.treeNodeSplitPane.GPRClinicalTemplateTreeView;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;
import javax.swing.text.html.HTML;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.chain.Context;
import org.apache.commons.io.FileUtils;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.HWPFDocumentCore;
import org.apache.poi.hwpf.converter.AbstractWordUtils;
import org.apache.poi.hwpf.converter.WordToHtmlConverter;
import org.apache.poi.hwpf.model.PicturesTable;
import org.apache.poi.hwpf.usermodel.Picture;
import org.apache.poi.poifs.filesystem.FileMagic;
import org.apache.poi.poifs.filesystem.OfficeXmlFileException;
import org.freehep.graphicsio.emf.EMFInputStream;
import org.freehep.graphicsio.emf.EMFRenderer;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class OpenClinicalTemplateWorker extends Work {

    ArrayList<Component> uiComponents;
    GPRClinicalTemplateTreeView clinicalTemplTreeView;
    /**
     * No separator is inserted between the temp directory and "IMAGE", so the images folder sits
     * inside the temp directory only when the property value ends with a separator.
     */
    String tempFolderPath = PipelineUtil.getProperty("APPLICATION_TEMP_DIR");
    String imagesPath = tempFolderPath + "IMAGE" + File.separator;
    ArrayList<String> images;

    /**
     * Holds the pictures found by parseWordText. The field is shared with replaceImages, so it
     * reflects the most recently parsed document.
     */
    private ArrayList<Picture> picList;

    public GPRClinicalTemplateTreeView getClinicalTemplTreeView() {
        return clinicalTemplTreeView;
    }

    public void setClinicalTemplTreeView(GPRClinicalTemplateTreeView clinicalTemplTreeView) {
        this.clinicalTemplTreeView = clinicalTemplTreeView;
    }

    /**
     * @return the uiComponents
     */
    public ArrayList<Component> getUiComponents() {
        return uiComponents;
    }

    /**
     * @param uiComponents the uiComponents to set
     */
    public void setUiComponents(ArrayList<Component> uiComponents) {
        this.uiComponents = uiComponents;
    }

    @Override
    public boolean doJob(Context context) {
        try {
            // The context supplies the source .doc path and the chosen name. The name becomes the
            // template name and, with ".html" added, the name of the output file.
            String clinicalTemplatePath = (String) context.get("CLINICAL_TEMPLATE_DOCX_PATH");
            String clinicalTemplateName = (String) context.get("clinical_template_name");
            CustomNGSTemplate customNGSTemplate = new CustomNGSTemplate();
            customNGSTemplate.setName(clinicalTemplateName);
            // The Footer and IS_FOOTER_ADDED parameters give every imported template a centred
            // disclaimer footer by default.
            customNGSTemplate.getParamMap().setProperty("Footer",
                    "{TITLE_VALUE=Disclaimer:  Example Analyzer is ''For Research Use Only. Not for Use in Diagnostic Procedures'', TITLE_ALIGN=center}");
            customNGSTemplate.getParamMap().setProperty("IS_FOOTER_ADDED", "true");
            customNGSTemplate.getParamMap().setProperty("PATH", clinicalTemplatePath);
            // After conversion, PATH points at the generated HTML file instead of the Word file.
            customNGSTemplate = convertDocToHtml(customNGSTemplate);
            // Loads the bundled header/footer template from the class path and replaces its body
            // with the disclaimer statement. The base URI passed to Jsoup only resolves relative
            // links during parsing.
            Document html = Jsoup.parse(new File(OpenClinicalTemplateWorker.class.getClassLoader().getResource(HeaderFooterDialog.headerFooterTemplateLocation).toURI().getPath()), "UTF-8", "http://example.com/");
            Elements body = html.getElementsByTag(HTML.Tag.BODY.toString());
            body.html(HeaderFooterDialog.getDisclaimerStatement().toString());
            // The footer is written as UTF-8 to the temp directory under "_" plus a message text
            // plus ".html".
            File footerHtmlFile = new File(PipelineUtil.getProperty("APPLICATION_TEMP_DIR") + File.separator + "_" + Messages.getMessage(151851)
                    + ".html");
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(footerHtmlFile), "UTF-8"));
            writer.write(html.toString());
            writer.close();


            // The template is stored under a key taken from the message table. The flag tells
            // later steps that the import succeeded.
            context.put(Messages.getMessage(151845), customNGSTemplate);
            context.put("IS_IMPORT_TEMPALTE_CMD", true);
            return true;

        }
        catch (OfficeXmlFileException e) {
            // parseWordText raises OfficeXmlFileException for an OOXML (.docx) file, so the user
            // sees a specific message for that case. Any other failure prints a stack trace and
            // shows a generic message. Both paths set the flag to false, and the method returns
            // false.
            JOptionPane.showMessageDialog(MainApp.mainFrame, Messages.getMessage(151888), Messages.getMessage(150198),
                    JOptionPane.ERROR_MESSAGE);
            context.put("IS_IMPORT_TEMPALTE_CMD", false);
        }
        catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(MainApp.mainFrame, Messages.getMessage(151877), Messages.getMessage(150198),
                    JOptionPane.ERROR_MESSAGE);
            context.put("IS_IMPORT_TEMPALTE_CMD", false);
        }
        return false;
    }

    /**
     * Returns the same object with PATH rewritten, and returns null input unchanged. The output
     * path is the temp directory plus the name, with ".html" added unless already present; for
     * example, "Panel" gives "<temp>Panel.html".
     */
    public CustomNGSTemplate convertDocToHtml(CustomNGSTemplate customNGSTemplate) throws OfficeXmlFileException, Exception {
        if (customNGSTemplate != null) {
            String templatePath = customNGSTemplate.getParamMap().getProperty("PATH");
            String htmlTemplatePath = tempFolderPath + customNGSTemplate.getName();
            if (!htmlTemplatePath.endsWith(".html")) {
                htmlTemplatePath = htmlTemplatePath + ".html";
            }

            // Pictures must be extracted before writeFo runs, because replaceImages relies on
            // picList and on the files in the images folder.
            parseWordText(new File(templatePath));

            writeFo(templatePath, htmlTemplatePath);
            customNGSTemplate.getParamMap().setProperty("PATH", htmlTemplatePath);
        }
        return customNGSTemplate;
    }

    private void parseWordText(File templateFile) throws IOException {
        // FileMagic inspects the file's leading bytes, so a .docx file renamed to .doc is still
        // rejected before HWPF tries to read it.
        if (FileMagic.valueOf(templateFile) == FileMagic.OOXML) throw new OfficeXmlFileException(templateFile.getName());
        // The given document is the doc file that may contain images
        FileInputStream fis = new FileInputStream(templateFile);
        images = new ArrayList<>();
        // The images folder is deleted and recreated on every import, so pictures from an earlier
        // template do not remain. mkdir creates only the last directory level.
        File dir = new File(imagesPath);
        if (dir.exists()) {
            FileUtils.forceDelete(dir);
        }
        dir.mkdir();
        // Initialize HWPFDocument object with doc inputstream
        HWPFDocument document = new HWPFDocument(fis);
        fis.close();
        // Now get all pictures in the given doc file
        PicturesTable pTable = document.getPicturesTable();
        if (pTable != null) {
            picList = new ArrayList<>(pTable.getAllPictures());
            if (!picList.isEmpty()) {
                for (Picture pic : picList) {
                    // Each picture is saved under the name POI suggests for it. replaceImages asks
                    // for the same name again to find the file.
                    String fileName = pic.suggestFullFileName();
                    FileOutputStream out = new FileOutputStream(new File(imagesPath + fileName));
                    // Just write everything there
                    pic.writeImageContent(out);
                    out.close();
                    out.flush();
                }
            }
        }
    }

    /**
     * Renders <name>.emf from the images folder onto a white RGB canvas of the given size and
     * saves it as <name>.jpg beside it. The white fill supplies a background because JPEG has no
     * transparency. I/O errors are only printed and leave no JPEG, so replaceImages then keeps the
     * placeholder comment.
     */
    private void emfTojpg(String fileName, int height, int width) {
        FileInputStream emf_is;
        EMFInputStream emf_f;
        EMFRenderer emf_r;
        BufferedImage bufferedImage;
        String filenameJpg;
        try {
            emf_is = new FileInputStream(imagesPath + fileName + ".emf");
            emf_f = new EMFInputStream(emf_is);
            emf_r = new EMFRenderer(emf_f);

            System.out.println("widht = " + width + " and height = " + height);
            // BufferedImage accepts only positive width and height values.
            bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics = bufferedImage.createGraphics();
            graphics.setColor(Color.WHITE);
            graphics.fillRect(0, 0, width, height);
            emf_r.paint(graphics);
            filenameJpg = fileName + ".jpg";
            ImageIO.write(bufferedImage, "jpg", new File(imagesPath
                    + filenameJpg));

            emf_f.close();
            emf_is.close();
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Converts the Word document to HTML and writes it to the destination
     *
     * @param orig
     *            Word document path
     * @param dest
     *            Output location
     */
    private void writeFo(String orig, String dest) throws IOException,
            ParserConfigurationException, TransformerException {
        // The POI converter produces a DOM document. The rest of this method runs only when that
        // document is not null.
        org.w3c.dom.Document htmlDocument = process(new File(orig));
        if (htmlDocument != null) {
            FileWriter out = new FileWriter(dest, StandardCharsets.UTF_8);
            DOMSource domSource = new DOMSource(htmlDocument);
            StringWriter writer = new StringWriter();
            StreamResult result = new StreamResult(writer);
            // The DOM is serialised with indentation into a string, so it can be edited as text
            // before it is written to dest.
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(domSource, result);

            // Fix text alignment, then move class styles inline and replace image tags
            String htmlText = writer.toString().replaceAll("text-align:end", "text-align:right");
            // replaceClasses needs the serialised HTML because it reads the first style element to
            // get the class rules.
            htmlText = replaceClasses(htmlText);
            htmlText = replaceImages(htmlText);
            out.write(htmlText);
            out.close();
        }
    }

    /**
     * Word stores picture sizes in twips, 1440 per inch, and the scaling factors in thousandths.
     * For example, DxaGoal 2880 with factor 500 gives 2880*500/1000 = 1440 in integer arithmetic,
     * then 1440/1440.0 = 1.0 inch, and the img width becomes 100. When a factor is zero or below,
     * the size is used unscaled.
     */
    private String replaceImages(String htmlText) {
        for (Picture picture : picList) {
            int horizontalScalingFactor = picture.getHorizontalScalingFactor();
            int verticalScalingFactor = picture.getVerticalScalingFactor();
            float width = 0;
            float cropRigh = 0;
            float cropLeft = 0;
            if (horizontalScalingFactor > 0) {
                width = picture.getDxaGoal() * horizontalScalingFactor / 1000 / 1440.0F;
                cropRigh = picture.getDxaCropRight() * horizontalScalingFactor / 1000 / 1440.0F;
                cropLeft = picture.getDxaCropLeft() * horizontalScalingFactor / 1000 / 1440.0F;
            } else {
                width = picture.getDxaGoal() / 1440.0F;
                cropRigh = picture.getDxaCropRight() / 1440.0F;
                cropLeft = picture.getDxaCropLeft() / 1440.0F;
            }

            float height = 0;
            float cropTop = 0;
            float cropBottom = 0;
            if (verticalScalingFactor > 0) {
                height = picture.getDyaGoal() * verticalScalingFactor / 1000 / 1440.0F;
                cropTop = picture.getDyaCropTop() * verticalScalingFactor / 1000 / 1440.0F;
                cropBottom = picture.getDyaCropBottom() * verticalScalingFactor / 1000 / 1440.0F;
            } else {
                height = picture.getDyaGoal() / 1440.0F;
                cropTop = picture.getDyaCropTop() / 1440.0F;
                cropBottom = picture.getDyaCropBottom() / 1440.0F;
            }
            // Crop margins are subtracted only when at least one is nonzero, and the results are
            // floored at zero.
            if (cropTop != 0 || cropRigh != 0 || cropBottom != 0 || cropLeft != 0) {
                width = width - cropLeft - cropRigh;
                height = height - cropTop - cropBottom;
                width = Math.max(0, width);
                height = Math.max(0, height);
            }
            String suggestedFileName = picture.suggestFullFileName();
            // An EMF picture is rendered to a JPEG of the same computed size. Its base name is the
            // text before the first dot of the suggested name.
            if (suggestedFileName.endsWith("emf")) {
                String[] name = suggestedFileName.split("\\.");
                String fileNameWithoutExt = name[0];
                emfTojpg(fileNameWithoutExt, (int) (height * 100), (int) (width * 100));
                suggestedFileName = fileNameWithoutExt + ".jpg";
            }
            // The POI converter leaves a comment of exactly this form where each picture sits. The
            // comment is swapped for an img tag only when the image file exists and is not empty;
            // otherwise it stays.
            String fullFileName = "<!--Image link to '" + picture.suggestFullFileName()
                    + "' can be here-->";
            // The src is the relative path IMAGE/<name>, which points at the images folder next to
            // the generated HTML in the temp directory. Width and height are the computed inches
            // multiplied by 100.
            String replace = "<" + HTML.Tag.IMG.toString() + " " + HTML.Attribute.SRC.toString() + "='"
                    + "IMAGE" + File.separator + suggestedFileName + "'" + HTML.Attribute.WIDTH.toString() + "='"
                    + (int) (width * 100) + "'" + HTML.Attribute.HEIGHT.toString() + "='" + (int) (height * 100)
                    + "'" + "/>";
            File f = new File(imagesPath + suggestedFileName);
            if (f.exists() && f.length() > 0) {
                htmlText = htmlText.replace(fullFileName, replace);
            }

        }
        return htmlText;
    }

    /**
     * Parses the first style element into a map of class name to properties. For each element
     * carrying a class whose merged style contains text-align, the inline style is rewritten as
     * the class's text-align plus the element's own properties. text-align is then removed from
     * every class rule and the style block is rebuilt. For example,
     * ".p1{text-align:center;color:red}" on an element styled "font-size:12pt" gives that element
     * text-align:center and font-size:12pt inline, and the p1 rule keeps only color:red.
     */
    private String replaceClasses(String content) {
        // get all the class names and relevant style
        Document html = Jsoup.parse(content);
        Elements elements = html.select(HTML.Attribute.STYLE.toString());
        Element element = elements.first();
        Map<String, HashMap<String, String>> attrs = getAttributesFromStyleTag(element.html());
        StringBuffer styleHTML = new StringBuffer();
        for (String className : attrs.keySet()) {
            Elements elementsByClass = html.getElementsByClass(className);
            for (Element ele : elementsByClass) {
                String styleCode = ele.attr(HTML.Attribute.STYLE.toString());
                HashMap<String, String> attrsFromHTML = new HashMap<>(attrs.get(className));
                HashMap<String, String> attributeFromStyle = getAttributeFromStyle(styleCode);
                HashMap<String, String> mergeMap = mergeMaps(attrsFromHTML, attributeFromStyle);
                if (mergeMap.containsKey("text-align")) {
                    ele.attr(HTML.Attribute.STYLE.toString(), convertMapToString(mergeMap));
                }
            }
            HashMap<String, String> map = attrs.get(className);
            map.keySet().remove("text-align");
            styleHTML.append(ReportTemplateKeys.DOT + className + "{"
                    + convertMapToString(map) + "}");
        }
        element.html(styleHTML.toString());
        return html.html();
    }

    /**
     * Joins the entries as "key:value;" in HashMap iteration order, so the original property order
     * is not kept.
     */
    private String convertMapToString(HashMap<String, String> attrsFromHTML) {
        StringBuffer styleCode = new StringBuffer();
        for (String key : attrsFromHTML.keySet()) {
            styleCode.append(key + ":" + attrsFromHTML.get(key) + ";");
        }
        return styleCode.toString();
    }

    /**
     * Keeps only text-align from the class map, then lays the inline properties over it, so an
     * inline value wins when both have the same key. This changes the map passed in, which is why
     * the caller passes a copy and the class map stays intact.
     */
    private HashMap<String, String> mergeMaps(HashMap<String, String> attrsFromHTML, HashMap<String, String> attributeFromStyle) {
        Set<String> keySet = attrsFromHTML.keySet();
        Set<String> keysToRemove = new HashSet<>();
        for (String key : keySet) {
            if (!key.equals("text-align")) {
                keysToRemove.add(key);
            }
        }
        attrsFromHTML.keySet().removeAll(keysToRemove);
        HashMap<String, String> mergedMap = new HashMap<>(attrsFromHTML);
        mergedMap.putAll(attributeFromStyle);
        return mergedMap;
    }

    /**
     * Splits "a:b;c:d" on semicolons and then on colons, without trimming keys or values. A null
     * or empty string gives an empty map. A trailing semicolon adds no extra entry, because
     * String.split drops trailing empty strings.
     */
    private HashMap<String, String> getAttributeFromStyle(String styleCode) {
        HashMap<String, String> attrs = new HashMap<>();
        if (styleCode != null && !styleCode.isEmpty()) {
            String[] attributes = styleCode.split(";");
            for (String keyVal : attributes) {
                String[] split = keyVal.split(":");
                attrs.put(split[0], split[1]);
            }
        }
        return attrs;
    }

    /**
     * Expects one rule per line in the form ".name{props}". Each line is split at "{", the closing
     * brace and any carriage return are removed from the properties, and the key is the class name
     * with all dots removed.
     */
    private HashMap<String, HashMap<String, String>> getAttributesFromStyleTag(String classAndStyle) {
        HashMap<String, HashMap<String, String>> mainMap = new HashMap<>();
        String[] classes = classAndStyle.split("\\n");
        for (String classStyle : classes) {
            String[] classAndValue = classStyle.split("\\{");
            HashMap<String, String> styleAttrs = getAttributeFromStyle(classAndValue[1].replace("}", "").replace("\r", ""));
            mainMap.put(classAndValue[0].replace(".", ""), styleAttrs);
        }
        return mainMap;
    }

    /**
     * loadDoc reads the .doc file. The converter writes into a new empty DOM document, which is
     * returned once processing finishes.
     */
    private org.w3c.dom.Document process(File doc)
            throws IOException, ParserConfigurationException {
        HWPFDocumentCore wordDocument = AbstractWordUtils.loadDoc(doc);
        WordToHtmlConverter wordToHtmlConverter = new WordToHtmlConverter(
                DocumentBuilderFactory.newInstance()
                        .newDocumentBuilder().newDocument());

        wordToHtmlConverter.processDocument(wordDocument);
        return wordToHtmlConverter.getDocument();
    }
}
