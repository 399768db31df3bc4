/*
 * Swing frame for browsing what the native API offers. It shows four stacked drop-down lists: the
 * .prg files found in the configured EcuPath, the jobs of the chosen one, and the arguments and
 * results of the chosen job. Choosing an SGBD runs the "_jobs" job to refill the job list, and
 * choosing a job runs "_arguments" and "_results" to refill the other two. The ActionHandler
 * stores the choices in the sgbd and job fields, which the display methods then read. Each query
 * opens and closes its own API session. The Copy buttons put the selected entry on the system
 * clipboard.
 */
package com.torvatec.cascade.pruefstand.ediabas;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FilenameFilter;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.text.JTextComponent;

public class EdiabasGUITool extends JFrame {
  
    public static ResourceBundle bundle;
      
    /**
     * SGBD name without its ".prg" extension, set on each SGBD selection and passed to every later
     * job query.
     */
    private String sgbd = "";
    /**
     * Last chosen job name, passed as the job parameter of the "_arguments" and "_results"
     * queries.
     */
    private String job = "";
     
    /**
     * When true, the handlers print trace lines and each display method also dumps the full result
     * through Ediabas.getResult.
     */
    private boolean DEBUG = false;
  
    /**
     * Built lazily and shared, so every combo box and button reports to the same ActionHandler,
     * which tells them apart by event source.
     */
    private ActionListener actionListener;
    
    private JPanel ediabasPanel;
    private JPanel sgbdPanel;
    private JPanel jobPanel;
    private JPanel parameterPanel;
    private JPanel resultsPanel;
    
    private JComboBox sgbdInputField;
    private JComboBox jobInputField;
    private JComboBox parameterInputField;
    private JComboBox resultsInputField;
    
    private JButton sgbdCopyButton;
    private JButton jobCopyButton;
    private JButton parameterCopyButton;
    private JButton resultCopyButton;
    
    
    public EdiabasGUITool(String title) {
    super(title);
    // Closing the window only hides the frame; it does not dispose it or exit the application.
    setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
	       
    // Building the panel fills the SGBD list, so constructing the frame already opens and closes a
    // native API session.
    getContentPane().add(getEdiabasPanel(), BorderLayout.NORTH);           	
    }


    private ActionListener getActionListener() {
		if(actionListener == null)
			actionListener = new ActionHandler();
		return actionListener;
	}


    private JPanel getEdiabasPanel() {
		if(ediabasPanel == null) {
			// Four rows of equal height, in the order SGBD, Job, Parameter, Result.
			ediabasPanel = new JPanel(new GridLayout(4,1));
			ediabasPanel.add(getSgbdPanel());
			ediabasPanel.add(getJobPanel());
			ediabasPanel.add(getParameterPanel());
			ediabasPanel.add(getResultsPanel());			
		}
		return ediabasPanel;
	}   
   
           
    private JPanel getSgbdPanel() {
		if(sgbdPanel == null) {
			sgbdPanel = new JPanel(new BorderLayout(1,2));
			sgbdPanel.add(getSgbdInputField(), BorderLayout.CENTER);
			sgbdPanel.add(getSgbdCopyButton(), BorderLayout.EAST);			
			sgbdPanel.setBorder(new TitledBorder("SGBD"));
		}
		return sgbdPanel;
	}


    private JPanel getJobPanel() {
		if(jobPanel == null) {
			jobPanel = new JPanel(new BorderLayout(1,2));
			jobPanel.add(getJobInputField(), BorderLayout.CENTER);
			jobPanel.add(getJobCopyButton(), BorderLayout.EAST);
			jobPanel.setBorder(new TitledBorder("Job"));
		}
		return jobPanel;
	}


    private JPanel getParameterPanel() {
		if(parameterPanel == null) {
			parameterPanel = new JPanel(new BorderLayout(1,2));
			parameterPanel.add(getParameterInputField(), BorderLayout.CENTER);			
			parameterPanel.add(getParameterCopyButton(), BorderLayout.EAST);
			parameterPanel.setBorder(new TitledBorder("Parameter"));
		}
		return parameterPanel;
	}


    private JPanel getResultsPanel() {
		if(resultsPanel == null) {
			resultsPanel = new JPanel(new BorderLayout(1,2));
			resultsPanel.add(getResultsInputField(), BorderLayout.CENTER);			
			resultsPanel.add(getResultCopyButton(), BorderLayout.EAST);
			resultsPanel.setBorder(new TitledBorder("Result"));
		}
		return resultsPanel;
	}

    
    private JComboBox getSgbdInputField() {
		if(jobInputField == null) {
			// Items are the .prg file names, or the single entry "Unknown" when the lookup fails.
			sgbdInputField = new JComboBox(getSgbdNames());
			sgbdInputField.setEditable(false);
			// The listener is attached after the constructor has selected the first item, so that
			// initial selection raises no event and the job list stays empty until the user picks
			// an SGBD.
			sgbdInputField.addActionListener(getActionListener());
		}
		return sgbdInputField;
	}


    private JComboBox getJobInputField() {
		if(jobInputField == null) {
			// A single empty entry holds the place until an SGBD is chosen and displayJobNames
			// refills the list.
			jobInputField = new JComboBox(new String[]{""});
			jobInputField.setEditable(false);
			jobInputField.addActionListener(getActionListener());
		}
		return jobInputField;
	}


	private JComboBox getParameterInputField() {
		if(parameterInputField == null) {
			parameterInputField = new JComboBox(new String[]{""});
			// The parameter and result lists get no listener; only their Copy buttons read the
			// selection.
			parameterInputField.setEditable(false);
		}	
		return parameterInputField;
	}


	private JComboBox getResultsInputField() {
		if(resultsInputField == null) {
			resultsInputField = new JComboBox(new String[]{""});
			resultsInputField.setEditable(false);
		}
		return resultsInputField;
	}


    private JButton getSgbdCopyButton() {
		if(sgbdCopyButton == null) {
			// The icon is loaded from a file path relative to the working directory; if the file
			// is missing, the button still shows its text.
			ImageIcon image = new ImageIcon("com/torvatec/cascade/admingui/images/toolbar/copy.gif");
			sgbdCopyButton = new JButton("Copy", image);
			sgbdCopyButton.addActionListener(getActionListener());
		}
		return sgbdCopyButton;
	}


    private JButton getJobCopyButton() {
		if(jobCopyButton == null) {
			ImageIcon image = new ImageIcon("com/torvatec/cascade/admingui/images/toolbar/copy.gif");
			jobCopyButton = new JButton("Copy", image);
			jobCopyButton.addActionListener(getActionListener());
		}
		return jobCopyButton;
	}


    private JButton getParameterCopyButton() {
		if(parameterCopyButton == null) {
			ImageIcon image = new ImageIcon("com/torvatec/cascade/admingui/images/toolbar/copy.gif");
			parameterCopyButton = new JButton("Copy", image);
			parameterCopyButton.addActionListener(getActionListener());
		}
		return parameterCopyButton;
	}


    private JButton getResultCopyButton() {
		if(resultCopyButton == null) {
			ImageIcon image = new ImageIcon("com/torvatec/cascade/admingui/images/toolbar/copy.gif");
			resultCopyButton = new JButton("Copy", image);
			resultCopyButton.addActionListener(getActionListener());
		}
		return resultCopyButton;
	}


    private String[] getSgbdNames() {
		File dirs;
		try {
        	// apiEnd in the finally block runs even when apiInit or the config read fails, and any
        	// such failure yields the single entry "Unknown".
        	Ediabas.apiInit();  
		
			dirs = new File(Ediabas.apiGetConfig("EcuPath"));		
		} catch(Exception e) {
			String[] unknown = {"Unknown"};
			return unknown;
		} finally {
			Ediabas.apiEnd();
		}
		
		// Only names ending in ".prg", in any letter case, are kept.
		String[] names = dirs.list(new MyFileFilter());
		// list() yields null if the ECU path is no readable directory
		if(names == null) {
			String[] unknown = {"Unknown"};
			return unknown;
		}
		return names;
	}
    
       
     
    private void displayJobNames() {
		if(DEBUG) System.out.println("Jobs"); 
    	
        // The list is cleared and an empty first entry is added again, so the job list always
        // starts with a blank choice.
        jobInputField.removeAllItems();  
        
    	jobInputField.addItem("");
    	 		
		try {		   	 		
			Ediabas.apiInit();  				
        
			// The "_jobs" job of the current SGBD returns one job per result set, each in a
			// JOBNAME value.
			Ediabas.apiJob(sgbd, "_jobs", "", "");
			if(DEBUG) System.out.println(Ediabas.getResult().toString());  
					   
			// getDiagJobSaetze is queried on every pass. If apiResultSets() is 3, sets 1, 2 and 3
			// are read and three job names are added.
			for(int j=1;j<Ediabas.getDiagJobSaetze();j++)    		                                  		                                   		
				jobInputField.addItem(Ediabas.getDiagResultValue(j, "JOBNAME")); 	                                     
               
        }
		catch(Exception e) {
			// On failure ERROR is appended after whatever entries were already added.
			jobInputField.addItem("ERROR");
		}
		finally {
			Ediabas.apiEnd();
		}	        	
	}
    
    
    private void displayParameterNames() {
    	if(DEBUG) System.out.println("Pars");
    	    	
		// Unlike the job list, no blank entry is added, so the first argument found becomes the
		// selection.
		parameterInputField.removeAllItems();
		try {     		
	  		Ediabas.apiInit();  
		
			// The chosen job name is passed as the parameter, so the arguments listed belong to
			// that job.
			Ediabas.apiJob(sgbd, "_arguments", job, "");
			if(DEBUG) System.out.println(Ediabas.getResult().toString()); 
		
			for(int j=1;j<Ediabas.getDiagJobSaetze();j++)    		                                  		                                   		
				parameterInputField.addItem(Ediabas.getDiagResultValue(j, "ARG")); 	  
        		    
		}
		catch(Exception e) {
			// The entry is appended after any arguments already added before the failure.
			parameterInputField.addItem("ERROR");
		}
		finally {
			Ediabas.apiEnd();
		}    
	}
	
	
	private void displayResultNames() {
 		if(DEBUG) System.out.println("Res");
 		
		resultsInputField.removeAllItems(); 
		        		
 		try {  						
	  		Ediabas.apiInit();  
	
   			// The chosen job name is passed as the parameter, and each result set contributes one
   			// RESULT value.
   			Ediabas.apiJob(sgbd, "_results", job, "");
   			if(DEBUG) System.out.println(Ediabas.getResult().toString()); 

   			for(int j=1;j<Ediabas.getDiagJobSaetze();j++)    		                                  		                                   		
   				resultsInputField.addItem(Ediabas.getDiagResultValue(j, "RESULT"));
             
   		 }
   		 catch(Exception e) {
   			 // The entry is appended after any results already added before the failure.
   			 resultsInputField.addItem("ERROR");
   		 }
   		 finally {
   			 Ediabas.apiEnd();
   		 }    
	}


	private class ActionHandler implements ActionListener {
    	
    	public void actionPerformed(ActionEvent e) {    	
			Object source = e.getSource();
			if(source == sgbdInputField) {					
				String temp = sgbdInputField.getSelectedItem().toString();
				// Cuts the ".prg" extension, in any case; for "MUST_E65.prg" it gives "MUST_E65".
				// The "Unknown" placeholder has none and stays whole.
				sgbd = temp.toLowerCase().endsWith(".prg") ? temp.substring(0, temp.length()-4) : temp;
				displayJobNames();
			}
			else if(source == jobInputField) {
				// If the selection is null, toString throws, the exception is swallowed, and job
				// keeps its previous value; the parameter and result lists are refilled anyway.
				try {
					job = jobInputField.getSelectedItem().toString();	
				} catch (Exception ex) {}								 			 	
			 	displayParameterNames();
				displayResultNames();				
			}
			else if(source == sgbdCopyButton) {
				if(DEBUG) System.out.println("Copy SGBD");
				String temp = (String)(getSgbdInputField().getSelectedItem());
				// Strips the extension the same way as on selection. The JTextField is never shown
				// and serves only so that selectAll and copy can put its text on the system
				// clipboard.
				JTextComponent copier = new JTextField(temp.toLowerCase().endsWith(".prg") ? temp.substring(0, temp.length()-4) : temp);
				copier.selectAll();
				if(DEBUG) System.out.println("Copy SGBD: " + copier.getSelectedText());
				copier.copy();

			}
			else if(source == jobCopyButton) {
				if(DEBUG) System.out.println("Copy JOB");
				// Same hidden-field technique as for the SGBD, with the job name copied as it is.
				JTextComponent copier = new JTextField((String)(getJobInputField().getSelectedItem()));
				copier.selectAll();
				copier.copy();
			}
			else if(source == parameterCopyButton) { 
				if(DEBUG) System.out.println("Copy PAR");
				JTextComponent copier = new JTextField((String)(getParameterInputField().getSelectedItem()));
				copier.selectAll();
				copier.copy();
			}
			else if(source == resultCopyButton) {
				if(DEBUG) System.out.println("Copy RESULT");
				JTextComponent copier = new JTextField((String)(getResultsInputField().getSelectedItem()));
				copier.selectAll();
				copier.copy();  			
			}
    	}
    }
    
    
    /**
     * Keeps only names ending in ".prg", in any letter case; the directory argument is not used.
     */
    private class MyFileFilter implements FilenameFilter {
     		    	        	    	
     	public boolean accept(File dir, String name) {
     		if(name.toLowerCase().endsWith(".prg") == false) {
     			return false;	
     		}
     		return true;
     	}
    }
     
     
	/**
	 * pack sizes the frame to the preferred size of the four rows before it is shown.
	 */
	public static void main(String args[]) {		
		EdiabasGUITool tool = new EdiabasGUITool("Ediabas GUI Tool");				
		tool.pack();	
		tool.setVisible(true);
	}
}
