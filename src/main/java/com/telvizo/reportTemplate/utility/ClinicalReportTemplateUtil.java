/*
 * Locates and manages clinical report templates: it resolves a ReportTemplates folder under a
 * per-template server path or the COMMON_STORAGE_DIR property, fetches template entities through
 * the ClinicalTemplateDao, and places each template's HTML at <folder>/<id>/<name>.html. Other
 * helpers split delimited strings stored in a template's parameter map, and two jsoup helpers
 * rewrite a parsed document in place. The folder helpers create directories as a side effect, so
 * even path lookups touch the file system.
 */
package com.telvizo.reportTemplate.utility;

import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.entities.dao.IGPREntityDao;
import com.telvizo.genepanel.utility.PipelineUtil;
import com.telvizo.reportTemplate.constants.ReportTemplateKeys;
import com.telvizo.reportTemplate.entities.CustomNGSTemplate;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.text.html.HTML;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ClinicalReportTemplateUtil {
   
    private static final String TEMPLATE_FOLDER_NAME = "ReportTemplates";
    private static final String HTML_EXTENSION = ".html";

    /**
     * A non-blank argument, which must be a String, is used instead of COMMON_STORAGE_DIR:
     * "/srv/tpl" yields /srv/tpl/ReportTemplates. mkdir makes only the last level, so the parent
     * must already exist for the folder to be created.
     */
    public static File getClinicalReportTemplateFolder(Object commonTemplateFolderPath) {
        File file = null;
        String commonStorageDir = null;

        if (commonTemplateFolderPath != null && !((String) commonTemplateFolderPath).trim().isEmpty()){
            file = new File((String) commonTemplateFolderPath, TEMPLATE_FOLDER_NAME);
        }
        else {
            commonStorageDir = PipelineUtil.getProperty("COMMON_STORAGE_DIR");
            file = new File(commonStorageDir, TEMPLATE_FOLDER_NAME);
        }

        if (!file.exists())
            file.mkdir();
        return file;
    }

    /**
     * Keeps the DAO's order; a null or empty template list gives an empty name list, and errors
     * are printed rather than thrown because the return inside finally discards them.
     */
    public static List<String> getTemplateNameList(){
        List<String> templateNameList = new ArrayList<String>();
        try {
            List<CustomNGSTemplate> templateList = getTemplatesList();

            if(templateList != null && !templateList.isEmpty()){
                for (CustomNGSTemplate template : templateList){
                    templateNameList.add(template.getName());
                }
            }
        } catch (Exception e) {
           e.printStackTrace();
        }finally{
            return templateNameList;
        }
       
    }

    /**
     * A lookup error, or a result that is not an ArrayList, is printed and leaves the initial
     * empty list to be returned; a null result from the DAO comes back as null.
     */
    public static List<CustomNGSTemplate> getTemplatesList(){
        List<CustomNGSTemplate> templateList = new ArrayList<CustomNGSTemplate>();
        try {
            IGPREntityDao templateDao = MostUsedBeans.getIgprFactoryInstance().getGPREntityDao("ClinicalTemplateDao");
            templateList = (ArrayList<CustomNGSTemplate>) templateDao.getAllEntities();
        } catch (Exception e) {
           e.printStackTrace();
        }finally{
            return templateList;
        }
    }

    public static String getTemplateDocPath(CustomNGSTemplate selectedTemplate){
        String docPath = null;
        String path = (String) selectedTemplate.getParamMap().get(ReportTemplateKeys.SERVER_TEMPLATE_PATH);
        File folder = ClinicalReportTemplateUtil.getClinicalReportTemplateFolder(path);
        File parent = new File(folder, selectedTemplate.getId());
        // Fall back to the stored PATH property when the document is not in the template folder
        Properties paramMap = selectedTemplate.getParamMap();
        // Example: id 17 and name Summary give <folder>/17/Summary.html.
        File doc = new File(parent,selectedTemplate.getName() + HTML_EXTENSION);
        if(!doc.exists())
            docPath = paramMap.getProperty("PATH");
        else
            docPath = doc.getAbsolutePath();

        return docPath;
    }

    /**
     * Null when no template has that name; otherwise the path is resolved as in the overload
     * above.
     */
    public static String getTemplateDocPath(String templateName){
        String docPath = null;
        CustomNGSTemplate selectedTemplate = getTemplateByName(templateName);
        if(selectedTemplate != null)
            docPath = getTemplateDocPath(selectedTemplate);
       
        return docPath;
    }

    /**
     * Takes the first match when several templates share the name; errors are printed and yield
     * null.
     */
    public static CustomNGSTemplate getTemplateByName(String templateName){
        CustomNGSTemplate selectedTemplate = null;
        try {
            IGPREntityDao templateDao = MostUsedBeans.getIgprFactoryInstance().getGPREntityDao("ClinicalTemplateDao");
            Map<String, Object> fieldsMap = new HashMap<String, Object>();
            fieldsMap.put("clinical_template_name", templateName);
            List<CustomNGSTemplate> list = (ArrayList<CustomNGSTemplate>) templateDao.getEntityByColumn(fieldsMap);
            if(list != null && !list.isEmpty())
                selectedTemplate = list.get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            return selectedTemplate;
        }
    }
    
    /**
     * Same <folder>/<id>/<name> layout as getTemplateDocPath, but creates the id subfolder so the
     * file can be written there; Summary and Summary.html both end as Summary.html.
     */
    public static String getAndCreateClinicalTemplateFilePath(CustomNGSTemplate template) {
        String docPath = null;
        Properties prop = template.getParamMap();
        String parent = (String) prop.get(ReportTemplateKeys.SERVER_TEMPLATE_PATH);
        File folder = ClinicalReportTemplateUtil.getClinicalReportTemplateFolder(parent);
        File subFolder = new File(folder.getAbsolutePath(), template.getId());
        if(!subFolder.exists())
            subFolder.mkdir();
        docPath = new File(subFolder.getAbsolutePath(),template.getName()).getAbsolutePath();
        if(!docPath.endsWith(".html"))
            docPath += ".html";
        return docPath;
    }

    /**
     * Re-reads the template by id, so the stored value is returned rather than any unsaved change
     * in the passed object's map; DAO errors reach the caller here. The value comes back raw, not
     * parsed.
     */
    public static Object getMarkedAttributes(CustomNGSTemplate selectedTemplate) {
        CustomNGSTemplate template = null;
        IGPREntityDao templateDao = MostUsedBeans.getIgprFactoryInstance().getGPREntityDao("ClinicalTemplateDao");
        template = (CustomNGSTemplate) templateDao.getEntityByID(selectedTemplate.getId());
        Properties prop = template.getParamMap();
        Object obj = prop.get("MarkedAttribute");
        return obj;
    }
    
    public static Object getColumnsToWrite(CustomNGSTemplate selectedTemplate) {
        CustomNGSTemplate template = null;
        IGPREntityDao templateDao = MostUsedBeans.getIgprFactoryInstance().getGPREntityDao("ClinicalTemplateDao");
        template = (CustomNGSTemplate) templateDao.getEntityByID(selectedTemplate.getId());
        Properties prop = template.getParamMap();
        Object obj = prop.get("VARIANT_COLUMNS_TO_WRITE");
        return obj;
    }
    
    public static Object getFreeComments(CustomNGSTemplate selectedTemplate) {
        CustomNGSTemplate template = null;
        IGPREntityDao templateDao = MostUsedBeans.getIgprFactoryInstance().getGPREntityDao("ClinicalTemplateDao");
        template = (CustomNGSTemplate) templateDao.getEntityByID(selectedTemplate.getId());
        Properties prop = template.getParamMap();
        Object obj = prop.get("FREE_COMMENTS");
        return obj;
    }

    /**
     * Each character of delimiter separates tokens and adjacent delimiters yield no empty token,
     * but a blank token survives as "": "a, ,b" with "," gives [a, "", b]. Null or blank input
     * gives an empty list.
     */
    public static ArrayList<String> convertStringToList(String str, String delimiter) {
        ArrayList<String> list = new ArrayList<String>();
        if (str != null && !str.trim().isEmpty()) {
            StringTokenizer st = new StringTokenizer(str, delimiter);
            while (st.hasMoreTokens()) {
                String token = st.nextToken().trim();
                list.add(token);
            }
        }
        return list;
    }
    
    /**
     * Splits on commas and equals signs alike and pairs tokens in order: "a=1, b=2" gives {a=1,
     * b=2}. An odd token count drops the last token, and a repeated key keeps its last value.
     */
    public static Map<String, String> splitToMap(String source){
        String [] tokens = source.split(",|=");
        Map<String, String> map = new HashMap<String, String>();

        for (int i = 0; i < tokens.length - 1;){
            String key = tokens[i++].trim();
            String value = tokens[i++].trim();
                map.put(key, value);
        }
        return map;
    }
    
    public static String checkAndReplaceDescriptionImage(final String IMG_LOC, Document document) {
        // Looks only at the first img inside <p value="VARIANT_DESCRIPTION_TABLE"> elements; if
        // its src is not an existing file, src is pointed at the classpath resource IMG_LOC.
        // Returns the edited HTML, or null when nothing changed, so callers can tell whether the
        // document was altered.
        Elements detailsTableList = document.select(HTML.Tag.P.toString() + "[" 
                + HTML.Attribute.VALUE.toString() + "=VARIANT_DESCRIPTION_TABLE]");
        if (detailsTableList == null || detailsTableList.size() == 0)
            return null;
        
        Elements imgTagList = detailsTableList.select(HTML.Tag.IMG.toString()); 
        if (imgTagList != null && imgTagList.size() != 0){
            Element imgTag = imgTagList.get(0);
            File file = new File(imgTag.attr(HTML.Attribute.SRC.toString()));
            if (!file.exists()) {                
                URL url = ClinicalReportTemplateUtil.class.getResource(IMG_LOC);
                imgTag.attr(HTML.Attribute.SRC.toString(), url.getPath());
                return document.html();
            }
        }

        return null;
    }
    
    public static String checkAndReplaceAlignment(Document document) {
       
       
        // Moves each align attribute into a leading text-align rule: align="center"
        // style="color:red" becomes style="text-align:center;color:red". The document is changed
        // in place and its full HTML is returned either way.
        Elements alignTagList = document.select("[" + HTML.Attribute.ALIGN.toString() + "]"); 
        if (alignTagList != null && alignTagList.size() != 0){
            for(Element alignTag : alignTagList){
                String aligntment = alignTag.attr(HTML.Attribute.ALIGN.toString());
                
                alignTag.attr(HTML.Attribute.STYLE.toString(), "text-align:" + aligntment + ";" + alignTag.attr(HTML.Attribute.STYLE.toString()));
                alignTag.removeAttr(HTML.Attribute.ALIGN.toString());
            }
            return document.toString();
        }
        
        return document.toString();
    }
    
    /**
     * Only ReportTemplates itself is created; the named subfolder is not.
     */
    public static String getTemplateFolderPathFor(Object commonTemplateFolderPath, String folderName){
        File folder = getClinicalReportTemplateFolder(commonTemplateFolderPath);
        return new File(folder, folderName).getAbsolutePath();
        
    }
    
}
