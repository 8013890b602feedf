/*
 * Base for the report-template wizard pages, holding the state they share as static fields: the
 * selected template, its user, free-comment and column lists, the DOM parser and the owning frame.
 * Because the fields are static, all page instances see the same values, so the populate methods
 * must run on a template before pages that read these lists build their content.
 */
package com.telvizo.reportTemplate.wizard;

import com.telvizo.genepanel.entities.IClinicalReportHelper;
import com.telvizo.genepanel.ui.dialog.GPRFrame;
import com.telvizo.genepanel.utility.PipelineUtil;
import com.telvizo.reportTemplate.entities.CustomNGSTemplate;
import com.telvizo.reportTemplate.process.DOMParse;
import com.telvizo.reportTemplate.utility.ClinicalReportTemplateUtil;
import com.jidesoft.pane.CollapsiblePane;
import com.jidesoft.wizard.DefaultWizardPage;

import de.centigrade.agilentlaf.support.AgilentLafControl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public abstract class ReportTemplateWizardPage extends DefaultWizardPage {
    private static final long serialVersionUID = 1960120203012061379L;

    protected static CustomNGSTemplate clinicalTemplate = null;
    protected static ArrayList<String> userFields = null;
    protected static ArrayList<String> freeCommentFields = null;
    protected static DOMParse parser;
    protected static List<String> columnNames;
    protected static Map<String, String> variantDescriptions;
    protected static Map<Integer, List<String>> rowData;
    protected static List<String> columnsToWrite;
    protected static IClinicalReportHelper tct;
    protected static GPRFrame triageFrame;

    public ReportTemplateWizardPage(String title) {
        super(title);
    }

    /**
     * Builds a header bar plus indented text: a non-collapsible pane shown collapsed, so only its
     * title row appears, and a label beneath it. Either part is left out when its text is null or
     * empty; with both empty the panel is blank.
     */
    public static JPanel createDescriptionBoxes(String title, String boxText) {
        JPanel descBox = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1.0, 0, GridBagConstraints.NORTHEAST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0);

        CollapsiblePane comment = null;
        if (title != null && title.length() > 0) {
            comment = new CollapsiblePane(title);
            AgilentLafControl.get().setStyle(comment, ":agilentlaf:Primary");
            comment.setCollapsible(false);
            try {
                comment.setCollapsed(true);
            }
            catch (PropertyVetoException e) {
                e.printStackTrace();
            }
            descBox.add(comment, gbc);
        }

        gbc = new GridBagConstraints(0, 1, 1, 1, 1.0, 0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, new Insets(
                5, 15, 0, 0), 0, 0);
        JLabel label = null;
        if (boxText != null && boxText.length() > 0) {
            label = new JLabel(boxText);
            label.setVerticalTextPosition(SwingConstants.BOTTOM);
            descBox.add(label, gbc);
        }
        return descBox;
    }

    public void populateMarkedAttributes() {
        // A stored value such as "[Gene, Zygosity]" loses its brackets before the comma-separated
        // text is converted to a list. When the key is missing, userFields keeps whatever it held
        // before, which may belong to an earlier template.
        Object obj = clinicalTemplate.getParamMap().get("MarkedAttribute");
        if (obj != null) {
            String attrs = (String) obj;
            attrs = attrs.replace("[", "");
            attrs = attrs.replace("]", "");
            userFields = PipelineUtil.convertStringToList(attrs, ",");
        }
    }
    
    public void populateColumnsToWrite() {
        // Same bracket stripping, then ClinicalReportTemplateUtil.convertStringToList trims each
        // entry: "[Gene, Zygosity]" gives [Gene, Zygosity]. Brackets are removed anywhere in the
        // text, not just at the ends.
        Object obj = clinicalTemplate.getParamMap().get("VARIANT_COLUMNS_TO_WRITE");
        if (obj != null) {
            String attrs = (String) obj;
            attrs = attrs.replace("[", "");
            attrs = attrs.replace("]", "");
            columnsToWrite = ClinicalReportTemplateUtil.convertStringToList(attrs, ",");
        }
    }
    
    public void populateFreeComments() {
        // Feeds the free-comment page; a missing key leaves the previous list in place.
        Object obj = clinicalTemplate.getParamMap().get("FREE_COMMENTS");
        if (obj != null) {
            String fComments = (String) obj;
            fComments = fComments.replace("[", "");
            fComments = fComments.replace("]", "");
            freeCommentFields = PipelineUtil.convertStringToList(fComments, ",");
        }
    }

}
