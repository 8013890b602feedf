/*
 * Wizard page that asks for one free-text comment per field named in the shared freeCommentFields
 * list and, when the user presses Next, hands the trimmed answers to the shared parser to fill the
 * template. The rows are built once, on the first createWizardContent call, so freeCommentFields
 * must be populated before then and keep its size afterwards, because the closing listener walks
 * that list and the text-area array with the same index.
 */
package com.telvizo.reportTemplate.wizard;

import com.telvizo.framework.messages.Messages;
import com.jidesoft.dialog.ButtonEvent;
import com.jidesoft.dialog.ButtonListener;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.PageEvent;
import com.jidesoft.dialog.PageListener;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class FreeCommentPanel extends ReportTemplateWizardPage {
    private JPanel panel;
    private JPanel freeCommentPanel = new JPanel(new GridBagLayout());
    private PageListener pageListener;
    private JLabel labels[];
    private JTextArea freeComments[];
    private static final long serialVersionUID = 1037291923065397016L;

    public FreeCommentPanel(String title) {
        super(title);
    }

    @Override
    public boolean showBannerPane() {
        return false;
    }

    @Override
    public JComponent createWizardContent() {
        // Lazy build: later visits to the page reuse the same panel and keep what was typed.
        if (panel == null)
            createUI();

        return panel;
    }

    private void createUI() {
        panel = new JPanel(new GridBagLayout());

        updateFreeCommentPanel();
        JScrollPane comments = new JScrollPane(freeCommentPanel);
        panel.add(new JLabel(Messages.getMessage(151889)),
                new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL,
                        new Insets(5, 5, 5, 5), 0, 0));
        // Only the scroll pane gets weight, so it takes all extra space below the heading.
        panel.add(comments,
                new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHEAST, GridBagConstraints.BOTH,
                        new Insets(5, 5, 5, 5), 0, 0));
    }

    private void updateFreeCommentPanel() {
        freeCommentPanel.removeAll();
        int numOfComments = freeCommentFields.size();
        labels = new JLabel[numOfComments];
        freeComments = new JTextArea[numOfComments];
        // Row i holds label i in column 0 and text area i in column 1; only the text-area column
        // has horizontal weight, so it stretches with the page.
        for (int i = 0; i < numOfComments; i++) {
            String labelName = freeCommentFields.get(i);
            labels[i] = new JLabel(labelName + ":", JLabel.TRAILING);
            freeCommentPanel.add(labels[i], new GridBagConstraints(0, i, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST,
                    GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

            freeComments[i] = new JTextArea(3, 10);
            labels[i].setLabelFor(freeComments[i]);
            freeCommentPanel.add(freeComments[i], new GridBagConstraints(1, i, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                    GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        }
        freeCommentPanel.setOpaque(true);
        freeCommentPanel.validate();
        freeCommentPanel.repaint();
        setupPageListener();
    }

    private void setupPageListener() {
        // Guarded so the listener is added only once even if the rows are rebuilt.
        if (pageListener == null) {
            pageListener = new PageListener() {
                private HashMap<String, String> replacement;

                @Override
                public void pageEventFired(PageEvent event) {
                    // Only leaving forward through the button named NEXT collects comments; Back
                    // or any other close leaves the document untouched. Keys are the field names,
                    // e.g. {Summary=typed text}.
                    if (event.getID() == PageEvent.PAGE_CLOSING) {
                        if (event.getSource() instanceof JButton
                                && (((JButton) event.getSource()).getName()).equals("NEXT")) {
                            replacement = new HashMap<String, String>();
                            for (int i = 0; i < freeCommentFields.size(); i++)
                                replacement.put(freeCommentFields.get(i), freeComments[i].getText().trim());
                            parser.replaceFreeComments(replacement);
                        }
                    }
                }
            };
            this.listenerList.add(PageListener.class, pageListener);
        }
    }

    @Override
    public void setupWizardButtons() {
        // Middle page: Back and Next active, Finish and Cancel hidden; the first ButtonPanel among
        // the listeners is right-aligned.
        fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "BACK");
        fireButtonEvent(ButtonEvent.HIDE_BUTTON, "FINISH");

        fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "NEXT");
        fireButtonEvent(ButtonEvent.HIDE_BUTTON, "CANCEL");

        ButtonListener[] listeners = this.getListeners(ButtonListener.class);
        for (ButtonListener bListener : listeners)
            if (bListener instanceof ButtonPanel) {
                ((ButtonPanel) bListener).setLayout(new FlowLayout(FlowLayout.TRAILING));
                break;
            }
    }
}
