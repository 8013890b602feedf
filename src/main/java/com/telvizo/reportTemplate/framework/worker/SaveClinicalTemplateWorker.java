/*
 * Saves the clinical template currently open in the editor. doJob takes the template from the
 * context, under the same key OpenHTMLClinicalTemplateWorker fills, and takes the DocTextEditor
 * too, then parses the editor HTML into the shared document field. saveImages,
 * getMarkedAttributesFromEditor and getFreeCommentsFromEditor all read that field, so the parse
 * must come first. Image sources are rewritten and the images copied to template storage, then
 * editor state and header/footer files are recorded. Finally the editor saves the document and the
 * ClinicalTemplateDao persists the entity.
 */
package com.telvizo.reportTemplate.framework.worker;

import com.telvizo.framework.command.Work;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.genepanel.utility.PipelineUtil;
import com.telvizo.reportTemplate.constants.ReportTemplateKeys;
import com.telvizo.reportTemplate.entities.CustomNGSTemplate;
import com.telvizo.reportTemplate.ui.DocTextEditor;
import com.telvizo.reportTemplate.utility.ClinicalReportTemplateUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.text.html.HTML;

import org.apache.commons.chain.Context;
import org.apache.commons.io.FileUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SaveClinicalTemplateWorker extends Work{
	Document document = null;
	CustomNGSTemplate newClinicalTemplate = null;
	/**
	 * Both paths are computed once, when the worker is constructed, from the APPLICATION_TEMP_DIR
	 * property.
	 */
	String tempFolderPath = PipelineUtil.getProperty("APPLICATION_TEMP_DIR");
	String imagesPath = tempFolderPath+"IMAGE"+File.separator;
	
	public boolean doJob(Context context) {
		System.out.println("SaveClinicalTemplateWorker");
		newClinicalTemplate = (CustomNGSTemplate) context.get(Messages.getMessage(151845));
		DocTextEditor docTxtEditor = (DocTextEditor)context.get("docTextEditor");
		// The parse is shared state: saveImages edits this tree and writes it back to the editor.
		document = Jsoup.parse(docTxtEditor.getText());
		// Set first, because saveImages and the header/footer copies below read the storage root
		// back from the param map.
		newClinicalTemplate.getParamMap().put(ReportTemplateKeys.SERVER_TEMPLATE_PATH, PipelineUtil.getDistributedCommonStorage());
		saveImages(docTxtEditor);
		List<String> listMarkedAttribute = getMarkedAttributesFromEditor();
		// MarkedAttribute is stored as the list's toString form, and only when at least one marked
		// input exists.
		if (listMarkedAttribute != null && listMarkedAttribute.size() != 0){
			newClinicalTemplate.getParamMap().put("MarkedAttribute", listMarkedAttribute.toString());
		}
		
		docTxtEditor.getCustomAttributeTextAreas();
		List<String> selectedColumnsToWrite = docTxtEditor.getColumnsToWrite();
		if(selectedColumnsToWrite!=null && selectedColumnsToWrite.size()>0){
			newClinicalTemplate.getParamMap().put("VARIANT_COLUMNS_TO_WRITE", selectedColumnsToWrite.toString());
		}
		// Both table flags are always written, as the strings "true" or "false".
		newClinicalTemplate.getParamMap().put("VARIANT_TABLE", Boolean.valueOf(docTxtEditor.isVariantTableAdded()).toString());
		newClinicalTemplate.getParamMap().put("VARIANT_DESCRIPTION_TABLE", Boolean.valueOf(docTxtEditor.isVariantDescriptionTableAdded()).toString());			
		String serverTemplateFolderPath = (String) newClinicalTemplate.getParamMap().get(ReportTemplateKeys.SERVER_TEMPLATE_PATH);

		//Storing header and footer separately		
		try {
			// The header HTML and its PNG are copied into <template folder>/<id>/. The HTML name
			// is prefixed with the id (e.g. id 7 gives "7_<name>.html") and the PNG keeps its
			// name; a missing source file is skipped.
			if (docTxtEditor.isHeaderAdded()){					
				File headerFile= new File(PipelineUtil.getProperty("APPLICATION_TEMP_DIR")+File.separator+ "_" +Messages.getMessage(151846) + ".html");
				if(headerFile.exists()){
					FileUtils.copyFile(headerFile, new File(ClinicalReportTemplateUtil.getClinicalReportTemplateFolder(serverTemplateFolderPath)+File.separator +newClinicalTemplate.getId() + File.separator + newClinicalTemplate.getId()+headerFile.getName()));
				}
				headerFile= new File(PipelineUtil.getProperty("APPLICATION_TEMP_DIR")+File.separator+ Messages.getMessage(151846) + "IMAGE.png");
				if(headerFile.exists()){
					FileUtils.copyFile(headerFile, new File(ClinicalReportTemplateUtil.getClinicalReportTemplateFolder(serverTemplateFolderPath)+File.separator +newClinicalTemplate.getId() + File.separator + headerFile.getName()));
				}

				newClinicalTemplate.getParamMap().put("IS_HEADER_ADDED", Boolean.valueOf(docTxtEditor.isHeaderAdded()).toString());
				newClinicalTemplate.getParamMap().put("Header", docTxtEditor.getHeaderAttributes().toString());

			}
			if (docTxtEditor.isFooterAdded()){					
				// This is the footer file that OpenHTMLClinicalTemplateWorker writes when a
				// template is imported.
				File footerFile= new File(PipelineUtil.getProperty("APPLICATION_TEMP_DIR")+File.separator+ "_" +Messages.getMessage(151851) + ".html");
				if(footerFile.exists()){
					FileUtils.copyFile(footerFile, new File(ClinicalReportTemplateUtil.getClinicalReportTemplateFolder(serverTemplateFolderPath)+File.separator +newClinicalTemplate.getId() + File.separator + newClinicalTemplate.getId()+footerFile.getName()));
				}
				footerFile= new File(PipelineUtil.getProperty("APPLICATION_TEMP_DIR")+File.separator+ Messages.getMessage(151851) + "IMAGE.png");
				if(footerFile.exists()){
					FileUtils.copyFile(footerFile, new File(ClinicalReportTemplateUtil.getClinicalReportTemplateFolder(serverTemplateFolderPath)+File.separator +newClinicalTemplate.getId() + File.separator + footerFile.getName()));
				}
				newClinicalTemplate.getParamMap().put("IS_FOOTER_ADDED", Boolean.valueOf(docTxtEditor.isFooterAdded()).toString());
				newClinicalTemplate.getParamMap().put("Footer", docTxtEditor.getFooterAttributes().toString());

			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		List<String> listFreeComment = getFreeCommentsFromEditor();

		if (listFreeComment != null && listFreeComment.size() > 0){
			newClinicalTemplate.getParamMap().put("FREE_COMMENTS", listFreeComment.toString());
		}
		// On success the editor saves the document into the template and the ClinicalTemplateDao
		// persists the entity; otherwise ERROR_MSG is put into the context and false is returned.
		if (docTxtEditor != null && newClinicalTemplate != null){
			docTxtEditor.saveDoc(newClinicalTemplate);
			MostUsedBeans.getIgprFactoryInstance().getGPREntityDao("ClinicalTemplateDao")
					.saveEntity(newClinicalTemplate);
			context.put("IS_TMPLATE_SAVED", true);
			return true;
		} 
		context.put("ERROR_MSG", Messages.getMessage(151886));
		return false;
	}

	/**
	 * Returns the name attribute of each <input type=MarkedAttribute> in document order, or an
	 * empty list when there are none.
	 */
	public List<String> getMarkedAttributesFromEditor(){
		List<String> listMarketdAttributes = new ArrayList<String>();
		Element inputEle = null;
		Elements inputElements = document.select(HTML.Tag.INPUT + "[" + HTML.Attribute.TYPE + "=MarkedAttribute]");
		for(Iterator<Element> iterator = inputElements.iterator(); iterator.hasNext(); ){
			inputEle = iterator.next();
			listMarketdAttributes.add(inputEle.attr(HTML.Attribute.NAME.toString()));
		}
		return listMarketdAttributes;
	}
	/**
	 * Same as getMarkedAttributesFromEditor, but for inputs of type FREE_COMMENTS.
	 */
	public List<String> getFreeCommentsFromEditor(){
		List<String> listFreeComments = new ArrayList<String>();
		Element inputEle = null;
		Elements inputElements = document.select(HTML.Tag.INPUT + "[" + HTML.Attribute.TYPE + "=FREE_COMMENTS]");
		for(Iterator<Element> iterator = inputElements.iterator(); iterator.hasNext(); ){
			inputEle = iterator.next();
			listFreeComments.add(inputEle.attr(HTML.Attribute.NAME.toString()));
		}
		return listFreeComments;
	}
	// Copies referenced images into the temp images folder, points the img tags there and copies the folder to the template storage
	public void saveImages(DocTextEditor docTxtEditor){
		Elements imgEls = document.select(HTML.Tag.IMG.toString());

		for(Iterator<Element> iterator = imgEls.iterator(); iterator.hasNext(); ){
			Element imgEl = iterator.next();
			String imgPath = imgEl.attr(HTML.Attribute.SRC.toString());			
			// A src that already starts with "IMAGE"+separator is left alone, so saving again does
			// not process it twice.
			if(!imgPath.startsWith("IMAGE"+File.separator)){
				if(imgPath.startsWith("file:///")){
					imgPath = imgPath .substring("file://".length());
				}
				File file = new File(imgPath);
				String imgName = file.getName();
				try {					
					file.getCanonicalPath();
					File tempFile = new File(imagesPath+imgName);
					// The canonical paths are compared so that an image already in the temp images
					// folder is not copied onto itself.
					if(!tempFile.getCanonicalPath().equals(file.getCanonicalPath())){
						FileUtils.copyFile(new File(imgPath), tempFile);
					}
					// The new src is relative and points into the IMAGE subfolder copied next to
					// the template below.
					imgEl.attr("src","IMAGE" + File.separator +  imgName);
				} catch (IOException e) {
					e.printStackTrace();
				}				
			}
		}			
		// The editor must hold the rewritten HTML before doJob calls saveDoc.
		docTxtEditor.setText(document.html());	
		File imagesFolder = new File(imagesPath);
		if(imagesFolder.exists()){
			try {
				Object serverTemplateFolderPath = newClinicalTemplate.getParamMap().get(ReportTemplateKeys.SERVER_TEMPLATE_PATH);
				// The whole images folder is copied, including any files that no img tag
				// references.
				FileUtils.copyDirectory(imagesFolder, new File(ClinicalReportTemplateUtil.getClinicalReportTemplateFolder(serverTemplateFolderPath)+File.separator +newClinicalTemplate.getId() + File.separator + "IMAGE"));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
