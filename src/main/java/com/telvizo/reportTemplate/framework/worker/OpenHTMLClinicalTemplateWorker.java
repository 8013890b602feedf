/*
 * Imports a Word clinical template as HTML for editing. doJob reads the template path and name
 * from the command context and builds a CustomNGSTemplate with a fixed disclaimer footer. A .docx
 * file goes through docx4j; any other extension goes through POI HWPF, where parseWordText
 * extracts the pictures and writeFo converts, serializes and post-processes the HTML. It then
 * writes a footer HTML file and puts the converted template into the context. tempFolderPath and
 * imagesPath must be set by doJob first, and replaceImages relies on the picList that
 * parseWordText filled in the same run.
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
import java.io.OutputStream;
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
import org.apache.commons.io.FilenameUtils;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.HWPFDocumentCore;
import org.apache.poi.hwpf.converter.AbstractWordUtils;
import org.apache.poi.hwpf.converter.WordToHtmlConverter;
import org.apache.poi.hwpf.model.PicturesTable;
import org.apache.poi.hwpf.usermodel.Picture;
import org.apache.poi.poifs.filesystem.FileMagic;
import org.apache.poi.poifs.filesystem.OfficeXmlFileException;
import org.docx4j.Docx4J;
import org.docx4j.Docx4jProperties;
import org.docx4j.convert.out.HTMLSettings;
import org.docx4j.openpackaging.exceptions.Docx4JException;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.freehep.graphicsio.emf.EMFInputStream;
import org.freehep.graphicsio.emf.EMFRenderer;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class OpenHTMLClinicalTemplateWorker extends Work{
	
	ArrayList<Component> uiComponents;
	GPRClinicalTemplateTreeView clinicalTemplTreeView;
	private String tempFolderPath = null;
	private String imagesPath = null;
	ArrayList<String> images;
	/**
	 * Pictures of the last .doc parsed by parseWordText; replaceImages walks this list, so it must
	 * be filled before writeFo runs.
	 */
	private ArrayList<Picture> picList;

	public GPRClinicalTemplateTreeView getClinicalTemplTreeView() {
		return clinicalTemplTreeView;
	}

	public void setClinicalTemplTreeView(GPRClinicalTemplateTreeView clinicalTemplTreeView) {
		this.clinicalTemplTreeView = clinicalTemplTreeView;
	}

	public ArrayList<Component> getUiComponents() {
		return uiComponents;
	}

	public void setUiComponents(ArrayList<Component> uiComponents) {
		this.uiComponents = uiComponents;
	}

	public boolean doJob(Context context) {
		try {
			tempFolderPath = new File(PipelineUtil.getProperty("APPLICATION_TEMP_DIR")).getCanonicalPath();
			imagesPath = tempFolderPath + File.separator + "IMAGE" + File.separator;
			String templatePath = (String)context.get("CLINICAL_TEMPLATE_DOCX_PATH");
			String templateName = (String) context.get("clinical_template_name");

			CustomNGSTemplate vt = new CustomNGSTemplate();
			vt.setName(templateName);
			vt.getParamMap().setProperty("Footer", "{TITLE_VALUE=Disclaimer:  Agilent SureCall is ''For Research Use Only. Not for Use in Diagnostic Procedures'', TITLE_ALIGN=center}");
			vt.getParamMap().setProperty("IS_FOOTER_ADDED", "true");
			vt.getParamMap().setProperty("PATH", templatePath);
			CustomNGSTemplate docxToHtmlTemplate;
			// The check ignores case, and anything that is not "docx" goes to the HWPF path,
			// including a file with no extension; an OOXML file reaching that path raises
			// OfficeXmlFileException.
			if (FilenameUtils.getExtension(templatePath).equalsIgnoreCase("docx")){
				docxToHtmlTemplate = convertDocxToHtml(vt);
			}
			else{
				docxToHtmlTemplate = convertDocToHtml(vt);
			}
			// Loads the header/footer HTML template from the classpath and swaps its body for the
			// disclaimer statement. The file written below uses the same "_"+message name that
			// SaveClinicalTemplateWorker copies when a footer is added.
			Document jsoupDoc = Jsoup.parse(new File(OpenHTMLClinicalTemplateWorker.class.getClassLoader().getResource(HeaderFooterDialog.headerFooterTemplateLocation).toURI().getPath()), "UTF-8", "http://example.com/");
			Elements body = jsoupDoc.getElementsByTag(HTML.Tag.BODY.toString());
			body.html(HeaderFooterDialog.getDisclaimerStatement().toString());
			File footerFile = new File(PipelineUtil.getProperty("APPLICATION_TEMP_DIR") + File.separator + "_" + Messages.getMessage(151851) + ".html");
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(footerFile), "UTF-8"));
			writer.write(jsoupDoc.toString());
			writer.close();
			// Publishes the template, whose PATH now points at the generated HTML, under the same
			// message key that SaveClinicalTemplateWorker reads; the IS_IMPORT_TEMPALTE_CMD flag
			// is set to false on both failure paths below.
			context.put(Messages.getMessage(151845), docxToHtmlTemplate);
			context.put("IS_IMPORT_TEMPALTE_CMD", true);
			return true;
		} catch(OfficeXmlFileException e1){
			JOptionPane.showMessageDialog(MainApp.mainFrame,
					Messages.getMessage(151888),
					Messages.getMessage(150198),
					JOptionPane.ERROR_MESSAGE);
			context.put("IS_IMPORT_TEMPALTE_CMD", false);
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(MainApp.mainFrame,
					Messages.getMessage(151877),
					Messages.getMessage(150198),
					JOptionPane.ERROR_MESSAGE);
			context.put("IS_IMPORT_TEMPALTE_CMD", false);
		} 
		return false;	
	}

	/**
	 * Output goes to the temp folder under the template name, with ".html" appended when missing
	 * (e.g. "Panel" becomes "<temp>/Panel.html"). A null template is returned unchanged; otherwise
	 * the same object comes back with PATH replaced.
	 */
	public CustomNGSTemplate convertDocToHtml(CustomNGSTemplate clinicalTemplate) throws OfficeXmlFileException, Exception{
		if (clinicalTemplate != null){
			String docPath = clinicalTemplate.getParamMap().getProperty("PATH");
			String htmlPath = tempFolderPath + File.separator + clinicalTemplate.getName();
			if (!htmlPath.endsWith(".html")){
				htmlPath += ".html";
			}

			// Must run before writeFo, because replaceImages needs picList and the picture files
			// this call writes.
			parseWordText(new File(docPath));		
			writeFo(docPath, htmlPath);	

			clinicalTemplate.getParamMap().setProperty("PATH", htmlPath);
		}
		return clinicalTemplate;

	}

	public CustomNGSTemplate convertDocxToHtml(CustomNGSTemplate clinicalTemplate) throws Docx4JException, Exception {		
		if (clinicalTemplate != null){
			File imageDir = new File(imagesPath);
			// The images folder is deleted and recreated so that only this document's images
			// remain in it.
			if(imageDir.exists()){
				FileUtils.forceDelete(imageDir);
			}
			imageDir.mkdir();
			OutputStream os =null;
			WordprocessingMLPackage wordMLPackage=null;
			final String docPath = clinicalTemplate.getParamMap().getProperty("PATH");
			String htmlPath = tempFolderPath + File.separator + clinicalTemplate.getName();		

			if (!htmlPath.endsWith(".html")){
				htmlPath += ".html";
			}
			wordMLPackage=Docx4J.load(new File(docPath));
			final HTMLSettings htmlSettings = Docx4J.createHTMLSettings();			
			htmlSettings.setImageDirPath(imagesPath);
			htmlSettings.setImageTargetUri("file:///" +tempFolderPath + File.separator + "IMAGE");
			htmlSettings.setWmlPackage(wordMLPackage);
			os=new FileOutputStream(htmlPath);
			// A process-wide docx4j property, set before each conversion so that the HTML output
			// uses the XML output method.
			Docx4jProperties.setProperty("docx4j.Convert.Out.HTML.OutputMethodXML", true);			
			// FLAG_EXPORT_PREFER_XSL selects docx4j's XSLT-based HTML exporter.
			Docx4J.toHTML(htmlSettings, os, Docx4J.FLAG_EXPORT_PREFER_XSL);
			clinicalTemplate.getParamMap().setProperty("PATH", htmlPath);		
			os.close();
			os=null;
			wordMLPackage=null;
		}	

		return clinicalTemplate;

	}

	// Extracts every picture of the .doc file into the images folder
	private void parseWordText(File file) throws IOException {
		// Checks the file's leading bytes rather than its extension, so doJob can show the
		// specific OOXML message.
		if (FileMagic.valueOf(file) == FileMagic.OOXML) throw new OfficeXmlFileException(file.getName());
		FileInputStream input = new FileInputStream(file);
		images = new ArrayList<String>();		
		File imgs = new File(imagesPath);
		if(imgs.exists()){
			FileUtils.forceDelete(imgs);
		}
		imgs.mkdir();
		HWPFDocument doc;
		// HWPFDocument reads the whole stream in its constructor, so the stream can be closed
		// right after.
		doc = new HWPFDocument(input);
		input.close();
		PicturesTable pict = doc.getPicturesTable();
		if(pict!=null){
			picList = new ArrayList<>(pict.getAllPictures());
			if(!picList.isEmpty()){
				for(Picture picture:picList){
					// replaceImages builds its placeholder text from the same suggested name, so
					// each file written here matches one placeholder.
					String imgName = picture.suggestFullFileName();

					File fi = new File(imagesPath+imgName);
					if(!fi.exists()){
						fi.createNewFile();
					}

					// Any existing file of that name is overwritten.
					FileOutputStream out = new FileOutputStream(fi);
					picture.writeImageContent(out);
					out.close();
					out.flush();				
				}				
			}
		}
	}
	
	/**
	 * Renders <name>.emf from the images folder onto a white w by h RGB canvas and writes
	 * <name>.jpg beside it; note the height comes before the width. Failures are only printed, so
	 * the .jpg is then missing and replaceImages leaves that placeholder as it was.
	 */
	private void emfTojpg(String imgName,int h,int w){
		try {
			FileInputStream is = new FileInputStream(imagesPath+imgName+".emf");
			EMFInputStream emfInputStream = new EMFInputStream(is);
			EMFRenderer emfRenderer = new EMFRenderer(emfInputStream);			
			System.out.println("widht = "+w+" and height = "+h);
			BufferedImage bufferedImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g2 = bufferedImage.createGraphics();
			// JPEG has no alpha channel, so the canvas is filled white first to give the drawing a
			// background.
			g2.setColor(Color.WHITE);
			g2.fillRect(0, 0, w, h);
			emfRenderer.paint(g2);
			imgName+=".jpg";
			ImageIO.write(bufferedImage, "jpg", new File(imagesPath+imgName));
			emfInputStream.close();
			is.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Converts via process, serializes the DOM with indentation into a string, then rewrites it in
	 * order: text-align:end becomes right, then replaceClasses, then replaceImages. Nothing is
	 * written when process returns null.
	 */
	private void writeFo(String wordFile, String outputFile) throws IOException, ParserConfigurationException,
	TransformerException {
		org.w3c.dom.Document document = process(new File(wordFile));
		if (document != null) {
			FileWriter out = new FileWriter(outputFile, StandardCharsets.UTF_8);
			DOMSource domSource = new DOMSource(document);
			StringWriter stringWriter = new StringWriter();
			StreamResult streamResult = new StreamResult(stringWriter);

			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer serializer = tf.newTransformer();
			serializer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			serializer.setOutputProperty(OutputKeys.INDENT, "yes");
			serializer.transform(domSource, streamResult);
			String content = stringWriter.toString().replaceAll("text-align:end", "text-align:right");
			content = replaceClasses(content);
			content = replaceImages(content);
			out.write(content);
			out.close();
		}

	}

	// Replaces the converter's image placeholder comments with img tags sized from the picture's scaling and cropping
	private String replaceImages(String content){
		for(Picture image:picList){
			int hsf = image.getHorizontalScalingFactor();
			int vsf = image.getVerticalScalingFactor();
			float imageWidth = 0;
			float imageRightCrop = 0;
			float imageLeftCrop = 0;

			float imageHeigth = 0;
			float imageTopCrop = 0;
			float imageBottomCrop = 0;

			// Dxa/Dya values are twips (1/1440 inch) and the scaling factor is in thousandths,
			// computed with integer math before the float division: a goal of 2880 at hsf 500
			// gives 2880*500/1000 = 1440, and 1440/1440f = 1.0 inch. A factor of 0 or less means
			// the picture is unscaled.
			if (hsf > 0) {
				imageWidth = image.getDxaGoal() * hsf / 1000 / 1440f;
				imageRightCrop = image.getDxaCropRight() * hsf / 1000 / 1440f;
				imageLeftCrop = image.getDxaCropLeft() * hsf / 1000 / 1440f;
			} else {
				imageWidth = image.getDxaGoal() / 1440f;
				imageRightCrop = image.getDxaCropRight() / 1440f;
				imageLeftCrop = image.getDxaCropLeft() / 1440f;
			}

			if (vsf > 0) {
				imageHeigth = image.getDyaGoal() * vsf / 1000 / 1440f;
				imageTopCrop = image.getDyaCropTop() * vsf / 1000 / 1440f;
				imageBottomCrop = image.getDyaCropBottom() * vsf / 1000 / 1440f;
			} else {
				imageHeigth = image.getDyaGoal() / 1440f;
				imageTopCrop = image.getDyaCropTop() / 1440f;
				imageBottomCrop = image.getDyaCropBottom() / 1440f;
			}


			// Crops shrink the displayed size, which is clamped at 0 so a crop larger than the
			// picture cannot give a negative size.
			if (imageTopCrop != 0 || imageRightCrop != 0 || imageBottomCrop != 0
					|| imageLeftCrop != 0) {

				imageWidth = Math.max(0, imageWidth - imageLeftCrop
						- imageRightCrop);
				imageHeigth = Math.max(0, imageHeigth - imageTopCrop
						- imageBottomCrop);
			}

			String imgName = image.suggestFullFileName();
			// An EMF is rasterized at 100 pixels per inch (1.0 by 0.5 inch gives 100 by 50) and
			// then referenced as .jpg.
			if(imgName.endsWith("emf")){
				String imgNme = imgName.split("\\.")[0];
				emfTojpg(imgNme,(int)(imageHeigth*100),(int)(imageWidth*100));
				imgName = imgNme+".jpg";
			}
			String imgSrcUrl = "file:///"+imagesPath+imgName;			
			// Uses the picture's original file name, not the .jpg name, because that is what the
			// converter wrote into the placeholder.
			String tagToReplace = "<!--Image link to '"+image.suggestFullFileName()+"' can be here-->";
			String replaceWithTag = "<" + HTML.Tag.IMG.toString() + " " + HTML.Attribute.SRC.toString() + 
					"='" + imgSrcUrl + "'" + HTML.Attribute.WIDTH.toString() + "='" + (int)(imageWidth*100) + "'" + 
					HTML.Attribute.HEIGHT.toString() + "='" + (int)(imageHeigth*100) + "'" + "/>";
			File imgFile = new File(imagesPath+imgName);
			// The placeholder is replaced only when the image file exists and is not empty;
			// otherwise the comment stays in the HTML.
			if(imgFile.exists() && imgFile.length()>0){
				content = content.replace(tagToReplace, replaceWithTag);
			}
		}
		return content;
	}

	/**
	 * Moves text-align from the class rules of the first <style> element into inline styles. For
	 * example, ".p1{text-align:right;font-size:12pt}" with <p class="p1" style="color:red"> gives
	 * the p an inline style holding text-align:right and color:red (the order follows HashMap),
	 * and the rule becomes p1{font-size:12pt;} prefixed with ReportTemplateKeys.DOT.
	 */
	private String replaceClasses(String content){
		Document doc = Jsoup.parse(content);
		Element style = doc.select(HTML.Attribute.STYLE.toString()).first();
		Map<String,HashMap<String,String>> styleMap = getAttributesFromStyleTag(style.html());
		StringBuffer stringBuff = new StringBuffer();
		for(String cls:styleMap.keySet()){
			Elements divs = doc.getElementsByClass(cls);
			for(Element div:divs){
				String atr = div.attr(HTML.Attribute.STYLE.toString());
				// A copy is passed because mergeMaps strips keys from its first argument, and the
				// class rule still needs them below.
				HashMap<String, String> map = mergeMaps(new HashMap<String, String>(styleMap.get(cls)),getAttributeFromStyle(atr));
				// Elements are only rewritten when the merged style has a text-align, whether it
				// comes from the class or from the inline style.
				if(map.containsKey("text-align")){
					div.attr(HTML.Attribute.STYLE.toString(),convertMapToString(map));
				}				
			}
			styleMap.get(cls).keySet().remove("text-align");
			stringBuff.append(ReportTemplateKeys.DOT+cls+"{"+convertMapToString(styleMap.get(cls))+"}");
		}		
		style.html(stringBuff.toString());
		return doc.html();
	}

	private String convertMapToString(HashMap<String,String> map){
		StringBuffer mapStr = new StringBuffer();
		for(String key:map.keySet()){
			mapStr.append(key+":"+map.get(key)+";");
		}
		return mapStr.toString();
	}
	/**
	 * Keeps only text-align from the class properties, removing it from the map passed in, then
	 * lays the inline properties over it, so inline values win.
	 */
	private HashMap<String, String> mergeMaps(HashMap<String, String> styleMap,
			HashMap<String, String> attributeMap) {
		Set<String> ky = styleMap.keySet();
		Set<String> rm = new HashSet<String>();
		for(String k:ky){
			if(!k.equals("text-align")){
				rm.add(k);
			}
		}
		styleMap.keySet().removeAll(rm);
		HashMap<String, String> mergedTree = new HashMap<String, String>(styleMap);
		mergedTree.putAll(attributeMap);
		return mergedTree;
	}
	/**
	 * Splits on ';' and then on ':', keeping any whitespace around names and values; a null or
	 * empty string gives an empty map.
	 */
	private HashMap<String,String> getAttributeFromStyle(String attr){
		String[] cValues;
		HashMap<String, String> attValue = new HashMap<String, String>();
		if(attr!=null && !attr.isEmpty()){
			String[] attSplitSemiColan = attr.split(";");
			for(String splited:attSplitSemiColan){
				cValues = splited.split(":");
				attValue.put(cValues[0], cValues[1]);
			}
		}
		return attValue;
	}
	/**
	 * Expects one "selector{declarations}" rule per line; every dot is removed from the selector,
	 * so ".p1" becomes the class key "p1".
	 */
	private HashMap<String, HashMap<String, String>> getAttributesFromStyleTag(
			String style) {
		String[] strTree = null;
		String[] attSplitSemiColan;
		HashMap<String, HashMap<String, String>> attTree = new HashMap<String, HashMap<String, String>>();
		strTree = style.split("\\n");
		for(String att:strTree){
			attSplitSemiColan = att.split("\\{");
			attTree.put(attSplitSemiColan[0].replace(".", ""),getAttributeFromStyle(attSplitSemiColan[1].replace("}", "").replace("\r", "")));
		}
		return attTree;
	}
	/**
	 * The converter builds its HTML into a fresh empty DOM document, which is returned after the
	 * whole .doc has been processed.
	 */
	private org.w3c.dom.Document process(File wordFile) throws IOException, ParserConfigurationException {
		HWPFDocumentCore wordDocument = AbstractWordUtils.loadDoc(wordFile);
		WordToHtmlConverter wordToHtmlConverter = new WordToHtmlConverter(
				DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.newDocument());
		wordToHtmlConverter.processDocument(wordDocument);
		return wordToHtmlConverter.getDocument();
	}
}
