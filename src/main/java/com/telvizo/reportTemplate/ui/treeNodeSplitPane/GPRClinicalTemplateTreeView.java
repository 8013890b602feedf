/*
 * Shows the clinical report templates as a single-selection tree with a hidden root that holds one
 * leaf per template, and turns a chosen leaf into a "ViewClinicalTemplate" command task through a
 * hidden button bound to View_Selected. init must run before any other method, because it builds
 * the nodes, the tree, the mouse listener and that button. Choosing a leaf records its template as
 * the selected entity and clicks the button, unless the "clinicalTemplatePanel" bean reports
 * unsaved changes; in that case the selection goes back to lastSelectionPath. The refresh methods
 * rebuild or extend the root's children after an import, cancel, delete or save. They then restore
 * a selection from selectedNodePath, from the stored last-used template id, or from the first or
 * last leaf.
 */
package com.telvizo.reportTemplate.ui.treeNodeSplitPane;

import com.telvizo.framework.command.CommandManager;
import com.telvizo.framework.command.CommandTask;
import com.telvizo.framework.command.PostCommandAction;
import com.telvizo.framework.component.IRightPaneLeftPaneContainer;
import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.ui.dividerPane.AbstractLeftComponent;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.reportTemplate.entities.CustomNGSTemplate;
import com.telvizo.reportTemplate.utility.ClinicalReportTemplateUtil;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ActionMap;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.commons.chain.Context;
import org.apache.log4j.Logger;
import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.Task;

public class GPRClinicalTemplateTreeView extends AbstractLeftComponent implements TreeSelectionListener {
    private static final long serialVersionUID = 3634842167101186366L;
    protected final static Logger logger = Logger.getLogger(GPRClinicalTemplateTreeView.class.getName());
    
    /**
     * Null until init runs. Every other method dereferences it, so none of them may be called
     * before init.
     */
    protected JTree tree;
    /**
     * The path that a dirty page reverts to. It is updated only when a view task is created, a
     * refresh selects a node, or SetLastSelectedNode finds a match, so it tracks the last
     * committed choice rather than every selection.
     */
    protected TreePath lastSelectionPath = null;
    /**
     * The same node object as the tree model's root, because init passes it to the JTree
     * constructor; code that reads the model root and code that uses top both act on it.
     */
    private DefaultMutableTreeNode top;
    protected JButton viewClinicalTemplateButton = null;
    /**
     * Path of the node to reselect after a rebuild. createNodes sets it on an id match and keeps
     * the old value when nothing matches; addNewNode sets it and refresh(Context) can clear it.
     */
    private TreeNode[] selectedNodePath;
    private final CommandManager cmdMgr = MostUsedBeans.getCommandManager();
    
    //Called for selection of a node, which in turns calls displayTemplate
    @Override
    public void valueChanged(TreeSelectionEvent e) {
        
        // Returns the last path element of the selection.
        // This method is useful only when the selection
        // model allows a single selection.

        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();

        // A null node means the selection was cleared, for example by setSelectionPath with a null
        // lastSelectionPath.
        if (node == null) {
            return;
        } else {
            // Every template node is a leaf, so a non-leaf here is the root. Selecting its first
            // child fires this listener again with a leaf.
            if (!node.isLeaf()) {
                DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) node.getChildAt(0);
                if (!childNode.isRoot()) {
                    TreePath tempTreePath = new TreePath(childNode.getPath());
                    tree.setSelectionPath(tempTreePath);

                }
            } else {
                // The root is a leaf only when it has no children, that is, when there are no
                // templates to show.
                if (node.isRoot()) {
                    return;
                }
                
                // The selected entity is updated before the dirty check, so it holds the new
                // template even when the tree selection is reverted below.
                displayTemplate((CustomNGSTemplate) node.getUserObject());

                //if the clinical template panel is dirty, then do NOT call View button click action
    		    if(!((IRightPaneLeftPaneContainer)MainApp.getSpringAppContext().getBean("clinicalTemplatePanel")).isbPageDirty())
    			{
    			    // While the button is null, selecting a leaf updates the entity but starts no
    			    // view task.
    			    if (viewClinicalTemplateButton != null) {
    				    viewClinicalTemplateButton.doClick(1);
    			      }
    			  }
    		    else
    		    	tree.setSelectionPath(lastSelectionPath);
                }
        }
    }
    
    private void displayTemplate(CustomNGSTemplate ngsTemplate) {
        this.setSelectedEntity(ngsTemplate);
    }
    
    public void init(){
        // createNodes must fill the root before the JTree is built, so the first rendering already
        // shows every template.
        top = new DefaultMutableTreeNode(Messages.getMessage(151843));
        createNodes(top);

        //Create a tree that allows one selection at a time.
        tree = new JTree(top);
        // With the root hidden, each template appears as a top-level row.
        tree.setRootVisible(false);
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        //Listen for when the selection changes.
        tree.addTreeSelectionListener(this);
        
        //Triggers the view action on a single or double click of a tree node.
        tree.addMouseListener(new MouseAdapter() 
        {
		    public void mouseClicked(MouseEvent e) 
			{
			    // Any click on a row re-runs the view action, even on the row that is already
			    // selected. A click that also changes the selection triggers the action from both
			    // this listener and valueChanged.
			    if (e.getClickCount() == 1 || e.getClickCount() == 2) 
				{
				    if (viewClinicalTemplateButton == null) 
					{
					    // The application framework builds this map from this object's @Action
					    // methods, so "View_Selected" resolves to the method of that name below.
					    ActionMap localActionMap=Application.getInstance().getContext().getActionMap(GPRClinicalTemplateTreeView.this);
						viewClinicalTemplateButton = new JButton(Messages.getMessage(151844));
						viewClinicalTemplateButton.setAction(localActionMap.get("View_Selected"));
						add(viewClinicalTemplateButton);
						viewClinicalTemplateButton.setEnabled(true);
						viewClinicalTemplateButton.setVisible(false);
					}
					viewClinicalTemplateButton.doClick(1);
				}
			}
		} );

        JScrollPane treeView = new JScrollPane(tree);
        treeView.setPreferredSize(new Dimension( 350, 850 ));
        treeView.setMinimumSize(new Dimension(100, 400));
        this.setLayout(new GridBagLayout());
        // Cell (0,0) with weights 1,1 and fill BOTH lets the scroll pane take all the panel's
        // space.
        GridBagConstraints gridbagConstraints_1 = new GridBagConstraints(0,0,1,1,1, 1,
            GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0);
        this.add(treeView, gridbagConstraints_1);
        
        if (viewClinicalTemplateButton==null) {
            javax.swing.ActionMap localActionMap=Application.getInstance().getContext().getActionMap(GPRClinicalTemplateTreeView.this);
            viewClinicalTemplateButton = new JButton(Messages.getMessage(151844));
            viewClinicalTemplateButton.setAction(localActionMap.get("View_Selected"));
            // Moves the constraints to row 1, so the button sits under the tree. Because it is
            // invisible, it takes no space but can still be clicked in code.
            gridbagConstraints_1.gridy++;
            this.add(viewClinicalTemplateButton, gridbagConstraints_1);
            viewClinicalTemplateButton.setEnabled(true);
            viewClinicalTemplateButton.setVisible(false);
        }

        this.setVisible(true);
    }
    
    private void createNodes(DefaultMutableTreeNode top) {
        DefaultMutableTreeNode testNode = null;

        // Each template becomes a leaf whose user object is the template itself; the default
        // renderer shows that object's toString text.
        List<CustomNGSTemplate> templateList = ClinicalReportTemplateUtil.getTemplatesList();

        String lastselectedTemplate = (String) MainApp.getLocalUserSetting().get("LAST_SELECTED_CLINICAL_TEMPLATE");
        for (int x = 0; x < templateList.size(); x++) {
            CustomNGSTemplate templateObject = templateList.get(x);
            testNode = new DefaultMutableTreeNode(templateObject);
            top.add(testNode);

            // The stored setting is matched against the template id. If several templates match,
            // the last one wins.
            if(lastselectedTemplate != null && lastselectedTemplate.equals(templateObject.getId())){
                selectedNodePath = testNode.getPath();
            }
        }
    }
    
    public void RefreshUI() {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode)tree.getModel().getRoot();
        // The children are replaced without notifying the tree model, so the updateUI calls below
        // are what redraw the tree.
        root.removeAllChildren();
        createNodes(top);

        tree.updateUI();

        if (selectedNodePath != null) {
            TreePath currentSelection = new TreePath(selectedNodePath);
            tree.setSelectionPath(currentSelection);
            lastSelectionPath = currentSelection;
        } else {
            // With no templates, getFirstLeaf returns the root itself. Selecting it makes
            // valueChanged return at its root check.
            DefaultMutableTreeNode lastLeaf = ((DefaultMutableTreeNode)tree.getModel().getRoot()).getFirstLeaf();
            if (lastLeaf != null) {
                TreePath currentSelection = new TreePath(lastLeaf.getPath());
                tree.setSelectionPath(currentSelection);
                lastSelectionPath = currentSelection;
            }
        }

        DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) lastSelectionPath.getLastPathComponent();
        Object nodeInfo = childNode.getUserObject();
        // The root's user object is the message text, not a template, so this check skips
        // SetLastSelectedNode when only the root is selected.
        if (nodeInfo instanceof CustomNGSTemplate)
            SetLastSelectedNode((CustomNGSTemplate)nodeInfo);

        tree.updateUI();
    }
    
    public void SetLastSelectedNode(CustomNGSTemplate ngsTemplate) {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode)tree.getModel().getRoot();
        int childCount = root.getChildCount();
        DefaultMutableTreeNode childNode, defaultSelectedNode = null;
        CustomNGSTemplate customTemplate;

        boolean bFound = false;
        // Finds the node by a case-insensitive name match. Each non-matching child visited before
        // the match becomes the selected entity. For children A, B, C: a search for "b" sets A,
        // breaks at B, then sets the argument. A search for "x" sets A, B, C and leaves C as the
        // entity without changing the tree selection.
        for (int i=0; i < childCount; i++) {
            childNode = (DefaultMutableTreeNode) root.getChildAt(i);
            customTemplate = (CustomNGSTemplate) childNode.getUserObject();
            String childTemplateName = customTemplate.getName();

            if (childTemplateName.compareToIgnoreCase(ngsTemplate.getName()) == 0) {
                bFound = true;
                defaultSelectedNode = childNode;
                break;
            }
            this.setSelectedEntity(customTemplate);
        }

        if (bFound) {
            TreePath currentSelection = new TreePath(defaultSelectedNode.getPath());
            tree.setSelectionPath(currentSelection);
            lastSelectionPath = currentSelection;
            // The argument object becomes the entity, not the node's user object; the two may
            // differ in identity while their names match case-insensitively.
            this.setSelectedEntity(ngsTemplate);
        }
        tree.updateUI();
    }
    
    private boolean isPageDirty() {
    	//true if the clinical template panel has unsaved changes
		if(((IRightPaneLeftPaneContainer) MainApp.getSpringAppContext().getBean("clinicalTemplatePanel")).isbPageDirty())
			return true;
		else
			return false;
    }
    
    /**
     * Returning a Task makes the application framework run it; returning null runs nothing. Each
     * null return below therefore cancels the view.
     */
    @Action
    public Task View_Selected() {
    	
    	// The check runs before the selection is read, so a dirty page blocks viewing any template
    	// and shows an error dialog.
    	if (isPageDirty()) {
    		JOptionPane.showMessageDialog(null, Messages.getMessage(150508), 
					Messages.getMessage(150198), JOptionPane.ERROR_MESSAGE);
            
        	return null;
        }
    	logger.debug("In task View_ClinicalTenplate()");
        
        Map<String, Object> mapParam = new HashMap<String, Object>();
		String action_cmd = Messages.getMessage(151844);
	       
        TreePath tp = tree.getSelectionPath();
        DefaultMutableTreeNode node = tp == null ? null : (DefaultMutableTreeNode) tp.getLastPathComponent();
        if (node == null || node.isRoot()) {
    		return null;
    	}
        
        Object nodeInfo = node.getUserObject();
        
		if(node.isLeaf() && !node.isRoot()) {
			String templateName = ((CustomNGSTemplate)(nodeInfo)).getName();
			
			// Looks the template up again by name, so the command receives the copy held by
			// ClinicalReportTemplateUtil rather than the tree's user object.
			CustomNGSTemplate ngsTemplate = ClinicalReportTemplateUtil.getTemplateByName(templateName);
			
			mapParam.put(Messages.getMessage(151845), ngsTemplate);
			mapParam.put("ACTION_CMD", action_cmd);
					
			if (logger.isDebugEnabled()) {
				logger.debug("Viewing Clinical Template - " + templateName);
			}

        this.setBusyCursor();
        // Only a successful view records the path, so a later dirty revert returns to the last
        // template actually viewed.
        lastSelectionPath = tp;
        CommandTask commandTask = cmdMgr.getCommandTask("ViewClinicalTemplate", mapParam);
        
        // Sets the busy cursor back to the default once the command has finished.
        commandTask.setPostCommandAction(new PostCommandAction() {
       		public boolean execute() {
       			setDefaultCursor();
       			return false;
       		}
        });
        
	return commandTask;
	        
        
        }  else {
        	return null;
        }
    	
    }
    
    public void refresh() {
    	CustomNGSTemplate ngsTemTmp = (CustomNGSTemplate)this.getSelectedEntity();
        
        if (ngsTemTmp != null) {
        	String nameSelected = ngsTemTmp.getName();
            CustomNGSTemplate ngsTem = ClinicalReportTemplateUtil.getTemplateByName(nameSelected);

            // A null lookup means the selected template no longer exists. A warning is shown if
            // the page is dirty, and lastSelectionPath is cleared.
            if (ngsTem == null) { //current selected one is deleted
        		if (isPageDirty()) {
            		JOptionPane.showMessageDialog(null, Messages.getMessage(150996), 
            		Messages.getMessage(150198), JOptionPane.ERROR_MESSAGE);
            	}
        		lastSelectionPath = null;
            }
        }
        
        // RefreshUI usually sets lastSelectionPath again by selecting a node, so
        // SetLastSelectedNode then searches for the previous name. When that name is gone, the
        // entity ends as the last child's template.
        RefreshUI();
        if (ngsTemTmp != null && lastSelectionPath != null)  
        	SetLastSelectedNode(ngsTemTmp);
        this.updateUI();
    }
    
    public void refresh(Context context) {
    	
    	CustomNGSTemplate ngs_Temp = null;
    	Object action_cmd = context.get("IS_IMPORT_TEMPALTE_CMD");
    	Object cancel_import_temp = context.get("IS_CANCEL_ACTION");
    	Object template_saved = context.get("IS_TMPLATE_SAVED");
    	Object deleted_temp = context.get("IS_TMPLATE_DELETED");
    	
        // Only the first flag that matches as case-insensitive "true" is handled, checked in this
        // order: import, then cancel or delete, then save.
        if (action_cmd != null && action_cmd.toString().equalsIgnoreCase("true")) {//import button got clicked.
        	Object obj_temp = context.get(Messages.getMessage(151845));
        	if(obj_temp != null) {
        		ngs_Temp = (CustomNGSTemplate)obj_temp;
        		//add node
        		addNewNode(ngs_Temp);
        	}
        }
        else if ( (cancel_import_temp != null && cancel_import_temp.toString().equalsIgnoreCase("true")) || 
            	(deleted_temp != null && deleted_temp.toString().equalsIgnoreCase("true"))) {
        	String selectedTemplateName = "";
        	ngs_Temp = (CustomNGSTemplate) this.getSelectedEntity();
        	if (ngs_Temp != null) {
            	selectedTemplateName = ngs_Temp.getName();
            }
            List<String> nameList = ClinicalReportTemplateUtil.getTemplateNameList();
      
        	// When the selected name is missing from the current names, clearing selectedNodePath
        	// makes RefreshUI fall back to the first leaf.
        	if (nameList.contains(selectedTemplateName) == false) {
                this.selectedNodePath = null;
        		this.RefreshUI(); //RefreshUI takes the first one after refresh
        	}
        	
        	// Writes the current entity back into the context under the template key, for use by
        	// later commands in the chain.
        	context.put(Messages.getMessage(151845), getSelectedEntity());
        }
        else if(template_saved != null && template_saved.toString().equalsIgnoreCase("true")) {
        	DefaultMutableTreeNode root = (DefaultMutableTreeNode)tree.getModel().getRoot();
            root.removeAllChildren();
            createNodes(top);
            
            tree.updateUI();
            // After a save the tree is rebuilt and the last leaf is selected, whatever the saved
            // template's position. With no templates, this is the root.
            DefaultMutableTreeNode lastleaf = ((DefaultMutableTreeNode)tree.getModel().getRoot()).getLastLeaf();            
            TreePath currentSelection = new TreePath(lastleaf.getPath());
            
            lastSelectionPath = currentSelection;
            tree.setSelectionPath(currentSelection);  
        }	
        updateUI();
    }
    
    public void callSaveOnDirty() {

    }
    
    public void addNewNode(CustomNGSTemplate template) {
    	    	
    	DefaultMutableTreeNode testNode = new DefaultMutableTreeNode(template);
        top.add(testNode);
        // Because selectedNodePath is set just above, the first branch below runs. The new
        // selection fires valueChanged, which records the new template and may run the view
        // action; lastSelectionPath is not changed here.
        selectedNodePath = testNode.getPath();        
    	
    	tree.updateUI();
    	
        if (selectedNodePath != null) {
            TreePath currentSelection = new TreePath(selectedNodePath);
            tree.setSelectionPath(currentSelection);
           
        } else {
            DefaultMutableTreeNode lastLeaf = ((DefaultMutableTreeNode)tree.getModel().getRoot()).getLastLeaf();
            if (lastLeaf != null) {
                TreePath currentSelection = new TreePath(lastLeaf.getPath());
                tree.setSelectionPath(currentSelection);
                lastSelectionPath = currentSelection;
            }
        }        
    }   
}
