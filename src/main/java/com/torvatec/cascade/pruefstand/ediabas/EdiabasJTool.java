/*
 * Shows a Swing window for running one Ediabas job by hand. The user enters an SGBD, a job name,
 * parameters and result names. Either start button passes these to Ediabas and shows the formatted
 * result, or the error code and text. Each component is built by a getter that caches it in a
 * field, so the constructor's layout calls create everything and later calls return the same
 * instances. One shared ActionHandler tells the buttons apart by identity, and the data variant
 * first turns the parameter text into a short array with fillBuffer.
 */
package com.torvatec.cascade.pruefstand.ediabas;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class EdiabasJTool extends JFrame
{	
	/**
	 * Loaded once at class initialisation; every button, border and dialog title label comes from
	 * this bundle, so a missing key throws MissingResourceException while the window is being
	 * built.
	 */
	public static ResourceBundle bundle = ResourceBundle.getBundle("com.torvatec.cascade.pruefstand.ediabas.EdiabasJTool");
	
	/**
	 * Created on first use and shared by all three buttons; ActionHandler decides what to do from
	 * the event source.
	 */
	private ActionListener actionListener;
	private JPanel interactionPanel;
	private JPanel interactionPanel2;
	private JPanel buttonPanel;
	private JButton exitButton;
	private JButton startButton;
	private JButton startButtonData;
	private JPanel inputPanel;
	private JTextField sgbdInputField;
	private JTextField jobInputField;
	private JTextField parameterInputField;
	private JTextField resultsInputField;
	private JScrollPane resultPane;
	private JTextArea resultArea;
	
	public static void main( String[] args )
	{
		new EdiabasJTool( "Ediabas JTool" ).setVisible( true );
	}
	
	public EdiabasJTool( String str )
	{
		super( str );
		setDefaultCloseOperation( JFrame.DISPOSE_ON_CLOSE );
		// Parameters go on top and buttons at the bottom, while the scrolling result area sits in
		// the centre so it takes any extra space when the window is resized.
		getContentPane().add( getInteractionPanel(), BorderLayout.NORTH );
		getContentPane().add( getResultPane(), BorderLayout.CENTER );
		getContentPane().add( getInteractionPanel2(), BorderLayout.SOUTH );
		pack();
	}
	
	/**
	 * Overridden so that disposing the frame, whether from the window close box under
	 * DISPOSE_ON_CLOSE or from the Exit button, also ends the JVM with status 0.
	 */
	public void dispose()
	{
		super.dispose();
		System.exit( 0 );
	}
	
	private ActionListener getActionListener()
	{
		if ( actionListener == null )
		{
			actionListener = new ActionHandler();
		}
		return actionListener;
	}
	
	private JPanel getInteractionPanel()
	{
		if ( interactionPanel == null )
		{
			interactionPanel = new JPanel( new GridLayout( 1,1 ) );
			interactionPanel.add( this.getInputPanel() );
		}
		return interactionPanel;
	}
	
	private JPanel getInteractionPanel2()
	{
		if ( interactionPanel2 == null )
		{
			interactionPanel2 = new JPanel( new GridLayout( 1,1 ) );
			interactionPanel2.add( this.getButtonPanel() );
		}
		return interactionPanel2;
	}
	
	private JPanel getButtonPanel()
	{
		if ( buttonPanel == null )
		{
			buttonPanel = new JPanel( new FlowLayout( FlowLayout.RIGHT ) );
			buttonPanel.add( this.getStartButton() );
			buttonPanel.add( this.getStartButtonData() );
			buttonPanel.add( this.getExitButton() );
		}
		return buttonPanel;
	}
	
	private JButton getExitButton()
	{
		if ( exitButton == null )
		{
			exitButton = new JButton( bundle.getString("EdiabasJTool.button.exit") );
			exitButton.addActionListener( this.getActionListener() );
		}
		return exitButton;
	}
	
	/**
	 * Like the other getters, this builds the component on the first call and returns the cached
	 * one afterwards; ActionHandler relies on this when it compares the event source with
	 * getStartButton().
	 */
	private JButton getStartButton()
	{
		if ( startButton == null )
		{
			startButton = new JButton( bundle.getString("EdiabasJTool.button.start") );
			startButton.addActionListener( this.getActionListener() );
		}
		return startButton;
	}
	
	private JButton getStartButtonData()
	{
		if ( startButtonData == null )
		{
			startButtonData = new JButton( bundle.getString("EdiabasJTool.button.startData") );
			startButtonData.addActionListener( this.getActionListener() );
		}
		return startButtonData;
	}
	
	private JPanel getInputPanel()
	{
		if ( inputPanel == null )
		{
			// The two by two grid is filled row by row: SGBD and job on the first row, parameter
			// and results on the second.
			inputPanel = new JPanel( new GridLayout( 2, 2 ) );
			inputPanel.add( this.getSgbdInputField() );
			inputPanel.add( this.getJobInputField() );
			inputPanel.add( this.getParameterInputField() );
			inputPanel.add( this.getResultsInputField() );
			inputPanel.setBorder( new TitledBorder( bundle.getString("EdiabasJTool.label.ediabasJobParams") ) );
		}
		return inputPanel;
	}
	
	private JTextField getSgbdInputField()
	{
		if ( sgbdInputField == null )
		{
			sgbdInputField = new JTextField( 20 );
			sgbdInputField.setBorder( new TitledBorder( bundle.getString("EdiabasJTool.label.sgbd") ) );
		}
		return sgbdInputField;
	}
	
	private JTextField getJobInputField()
	{
		if ( jobInputField == null )
		{
			jobInputField = new JTextField( 20 );
			jobInputField.setBorder( new TitledBorder( bundle.getString("EdiabasJTool.label.job") ) );
		}
		return jobInputField;
	}
	
	private JTextField getParameterInputField()
	{
		if ( parameterInputField == null )
		{
			parameterInputField = new JTextField( 20 );
			parameterInputField.setBorder( new TitledBorder( bundle.getString("EdiabasJTool.label.parameter") ) );
		}
		return parameterInputField;
	}
	
	private JTextField getResultsInputField()
	{
		if ( resultsInputField == null )
		{
			resultsInputField = new JTextField( 20 );
			resultsInputField.setBorder( new TitledBorder( bundle.getString("EdiabasJTool.label.results") ) );
		}
		return resultsInputField;
	}
	
	private JScrollPane getResultPane()
	{
		if ( resultPane == null )
		{
			resultPane = new JScrollPane( this.getResultArea() );
			resultPane.setBorder( new TitledBorder( bundle.getString("EdiabasJTool.label.resultArea") ) );
		}
		return resultPane;
	}
	
	private JTextArea getResultArea()
	{
		if ( resultArea == null )
		{
			// Read-only output of 25 rows by 80 columns; each run replaces its whole text rather
			// than appending.
			resultArea = new JTextArea( 25, 80 );
			resultArea.setEditable( false );
		}
		return resultArea;
	}
	
	private class ActionHandler implements ActionListener
	{
		public void actionPerformed( ActionEvent ae )
		{
			// Buttons are matched by reference against the cached instances; an event from any
			// other source is ignored.
			Object src = ae.getSource();
			
			if ( src == getExitButton() )
			{
				dispose();
			}
			else if ( src == getStartButton() )
			{
				try
				{
					// apiEnd comes last, so after ApiCallFailedException the error code and text
					// are still read from Ediabas.
					Ediabas.apiInit();
					// The fields are trimmed before the call, so surrounding blanks never reach
					// Ediabas.
					Ediabas.apiJob(
						getSgbdInputField().getText().trim(),
						getJobInputField().getText().trim(),
						getParameterInputField().getText().trim(),
						getResultsInputField().getText().trim()
					);
					getResultArea().setText( Ediabas.getResult().toString() );
				}
				catch ( ApiCallFailedException apicfe )
				{
					getResultArea().setText( Ediabas.apiErrorCode() + ": " + Ediabas.apiErrorText() );
					JOptionPane.showMessageDialog(EdiabasJTool.this, Ediabas.apiErrorCode() + ": " + Ediabas.apiErrorText(), bundle.getString("EdiabasJTool.dialog.ApiCallFailedException"), JOptionPane.ERROR_MESSAGE);
				}
				finally
				{
					Ediabas.apiEnd();
				}
			}
			else if ( src == getStartButtonData() )
			{
				try
				{
					// Parsing happens before apiInit, so bad parameter text goes to the
					// NumberFormatException branch below without any Ediabas call and without
					// apiEnd.
					short[] param = fillBuffer( getParameterInputField().getText().trim() );
					try
					{	
						Ediabas.apiInit();
						Ediabas.apiJobData(
							getSgbdInputField().getText().trim(),
							getJobInputField().getText().trim(),
							param,
							getResultsInputField().getText().trim());
						getResultArea().setText( Ediabas.getResult().toString() );
					
					}
					catch ( ApiCallFailedException apicfe )
					{
						getResultArea().setText( Ediabas.apiErrorCode() + ": " + Ediabas.apiErrorText() );
						JOptionPane.showMessageDialog(EdiabasJTool.this, Ediabas.apiErrorCode() + ": " + Ediabas.apiErrorText(), bundle.getString("EdiabasJTool.dialog.ApiCallFailedException"), JOptionPane.ERROR_MESSAGE);
					}
					finally
					{
						Ediabas.apiEnd();
					}
				}		
				catch(NumberFormatException nfe)
				{
					getResultArea().setText( "Invalid Parameters" );
					JOptionPane.showMessageDialog(EdiabasJTool.this, "Invalid Parameters", bundle.getString("EdiabasJTool.dialog.ApiCallFailedException"), JOptionPane.ERROR_MESSAGE);
				}
				
			}
		}
	}
			
	/**
	 * Turns space separated hex bytes into a short array, for example "0A 1f FF" gives {10, 31,
	 * 255}; empty text, a token that is not hex, or a value outside 0..255 such as "100" throws
	 * NumberFormatException.
	 */
	private short[] fillBuffer(String param) throws NumberFormatException
	{
		String strParam;
		String token;
		short[] DataSet = null;
		int i=0;
		int u=0;
		int algo;

		if(param.compareTo("") == 0)
			throw new NumberFormatException();
		
		
		strParam = param;
		//first pass counts the space separated tokens to size DataSet,
		//second pass converts the hex tokens to int and puts them into DataSet
		for(algo=0;algo<=1;algo++)
		{
			if(algo!=0)
			{
				u=0;//u will be used as index into DataSet
				// Sized from the count of the first pass, so both passes must split the text the
				// same way for u to end exactly at i.
				DataSet = new short[i];
				strParam = param;//reset string
			}
			while(strParam != "")
			{
				int pos = strParam.indexOf(' ');
				if(pos<0)
				{
					token = strParam;
					strParam = "";
				}
				else
				{
					token = strParam.substring(0,pos);
					// Trimming the rest after the cut drops runs of blanks, so "01   02" still
					// yields two tokens; the caller trims the whole text, so no empty token
					// appears at the end.
					strParam = strParam.substring(pos).trim();
				}
				
				if(algo==0)
				{
					i++;//i will contain the number of tokens
					continue;
				}
				
				int iParam = Integer.parseInt(token,16);
				// parseInt accepts a sign, so "-1" parses to -1 and is rejected here just like
				// values above one byte.
				if (iParam<0 || iParam > 255)
					throw new NumberFormatException();
				
				DataSet[u] = (short)iParam;
				u++;
			}
		}
		
		return DataSet;
	}
}
