package com.ibm.vxml.install.beans;

import com.installshield.product.service.product.ProductService;
import com.installshield.util.LocalizedStringResolver;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.WizardUI;
import com.installshield.wizard.awt.AWTWizardUI;
import com.installshield.wizard.awt.ColumnConstraints;
import com.installshield.wizard.awt.ColumnLayout;
import com.installshield.wizard.awt.MessageDialog;
import com.installshield.wizard.awt.Spacing;
import com.installshield.wizard.console.ConsoleWizardUI;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.file.FileService;
import com.installshield.wizardx.panels.ExtendedWizardPanel;
import com.installshield.wizardx.ui.DirectoryInputComponent;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Stack;
import java.util.Vector;

//----------------------------------------------------------------------------
//  Prompts the user for the destination directory.
//
//  The panel provides a directory input component.  The "Next" button is
//  disabled while the field is empty.  The entered path is checked for
//  invalid characters, directory depth, length and drive type.  If the
//  directory doesn't exist, the user is asked whether to create it.  If
//  the destination directory is not writable the user is notified and
//  cannot leave the panel.
//----------------------------------------------------------------------------


public class CustomDestinationPanel extends ExtendedWizardPanel
        implements ActionListener, TextListener {

    //  The URL for the product file.
    private String productURL = "/product.xml";

    //  The InstallShield standard directory input component.
    private DirectoryInputComponent destinationField = null;

    //  The file service for creating/deleting directories and directory tests.
    private FileService fileService = null;

    //  The currently registered UI.
    private WizardUI ui = null;

    //  Literals used for button choices.
    private static final String YES     = "$L(com.installshield.wizard.i18n.WizardResources, yes)";
    private static final String NO      = "$L(com.installshield.wizard.i18n.WizardResources, no)";

    //  Constants for directory creation services values.
    private static final String CREATE_DIR   = "createDirectoryResponse";
    private static final String YES_RESPONSE = "yes";
    private static final String NO_RESPONSE  = "no";

    //  Destination directory we are trying to create.
    private String destinationToCreate = "";
    /**
     * Set by createUI so that textValueChanged, which receives no wizard event, can toggle the
     * Next button. It is null until createUI runs.
     */
    WizardBeanEvent thiswizevent=null;
    
    /**
     *  Instantiates a destination panel.
     */
    public CustomDestinationPanel() {
        //  Customize description.
        setDescription("$L(com.installshield.product.i18n.ProductResources, DestinationPanel.description, $P(displayName))");
    }


    /**
     *  Initializes UI but does *not* register its contents.
     */
    protected void initialize() {
        super.initialize();

        //  Retrieve the default setting for the destination.
        String installLocation = "";

        try {
            //  Get the product service and retrieve the location.  If set, we'll
            //  default the destination directory input component with it.
            ProductService service = (ProductService)getService("productService");
            // If the product service lookup or call throws, installLocation stays "" and the field
            // starts empty. A null result is kept out of resolveString by the check below.
            installLocation = (String)service.getProductBeanProperty(productURL,null,
                                                                          "absoluteInstallLocation");
        }
        catch (ServiceException e) {
            //  If we get an exception, log it.
            logEvent(this, "err", e);
        }

        try {
            //  Save off the file service.
            fileService = (FileService)getService("fileService");
        }
        catch (ServiceException e) {
            //  If we get an exception, log it.
            logEvent(this, "err", e);
        }

        //  Fully resolve the location.  If some of the location contains tokens,
        //  such as "$D(TargetDir)", we want to resolve those before using the
        //  location in the ui.
        String resolvedLocation = "";

        if (installLocation != null)
            resolvedLocation = resolveString(installLocation);

        //  Add the file selector.

        Container lastRow = new Panel(new ColumnLayout());
        getContentPane().add(lastRow, "Center");

        lastRow.add(Spacing.createVerticalSpacing(10));
        // fileService is whatever the lookup above produced. It is null if that lookup threw.
        destinationField = new DirectoryInputComponent(resolvedLocation, getParentFrame(getContentPane()), fileService);
        lastRow.add(destinationField, ColumnConstraints.createHorizontalFill());
    }
    /**
     * Runs each time the panel is shown. Next is disabled while the trimmed field is empty, the
     * same rule textValueChanged applies once typing starts.
     */
    public boolean entered(WizardBeanEvent evt)
    {
    	String dirIn=destinationField.getDirectoryName().trim();
    	if (dirIn.equals(""))
    		disableButtons(evt);
    	else if (dirIn.length()<1)
    		disableButtons(evt);
     	else
    		enableButtons(evt);
			
    	return true;
    }

    /**
     *  Registers UI with panel.
     *
     *  @param evt  the event made available to queryEnter.
     */
    protected void createUI(WizardBeanEvent evt) { 
    	// This must be stored before the text listener is added below. Otherwise the first text
    	// change would pass a null event to enableButtons or disableButtons, which call
    	// getUserInterface on it.
    	thiswizevent=evt;
        super.createUI(evt);

        //  Keep track of the UI.
        ui = evt.getUserInterface();

        //  Now that the destination field component is registered,
        //  create its UI and listen for text changes so the "Next"
        //  button follows whether a directory is entered.
        destinationField.createComponentUI();
        destinationField.addTextListener(this);		
}

    /**
     *  During queryExit(), call the panel's validation code and update
     *  the product bean.
     *
     *  @param e the event made available to queryExit.
     */
    public boolean queryExit(WizardBeanEvent e) 
    {
        //  First perform any test specific to this type of destination.
        if (!customDirectoryChecks(e))
            return false;

        //  Assume source is OK (valid).
        boolean valid = true;

        //  Validate the destination.  Warn people if they have picked a
        //  directory that is not writable and that they will not be able
        //  to get past this panel until they pick a different one.
        if (destinationField != null) {
            // Reached only after customDirectoryChecks passed. The path therefore has a drive
            // letter and colon, none of the rejected characters, at most 5 backslashes and at most
            // 100 characters.
            valid = validateDestination(e);

            //  Lastly, update the location stored in the product tree, if valid.
            if (valid) {
                // The field is read again rather than reusing a saved string, because
                // customDirectoryChecks may have dropped a trailing backslash from it.
                updateProductTree(destinationField.getDirectoryName().trim());

                try {               
                    //  Create path if it doesn't exist.
                    String newPath = destinationField.getDirectoryName().trim();
                    // valid is true only when the directory exists or the create question was
                    // answered yes, so creating it here matches the answer. A failure is only
                    // logged, and the panel is still left.
                    FileService fs = (FileService)getService("fileService");

                    if (!fs.fileExists(newPath))
                        fs.createDirectory(newPath);
                }
                catch (ServiceException x) {
                    //  If we get an exception, log it.
                    logEvent(this, "err", x);
                }
            }
        }

        return valid;
    }

    /**
     *  Tests that the directory entered is valid.
     *
     *  @param evt  The event made available to queryExit.
     *
     *  @return    True if the destination is ok.  False otherwise.
     */
	public boolean customDirectoryChecks(WizardBeanEvent evt)
		{
		//  Load resources.
		ResourceBundle bundle = ResourceBundle.getBundle("com.ibm.vxml.install.beans.MsgResources",
														 Locale.getDefault());

		String errorMsg         = "";
		String errorTitle       = bundle.getString("ErrorTitle");
		String[] dialogTextOK   = { bundle.getString("OKLabel") };

		String dirIn=((destinationField.getDirectoryName()).trim());

		//  Look for invalid characters.
		char[] dirInChar=dirIn.toCharArray();
		// Any single rejected character refuses the whole path.
		int countWrongChar=0;

		for (int i=0; i<dirInChar.length; i++)
			{
			// Letters, digits, ':', '\\', '.', '_', '/' and space are not in this list. '~', '-',
			// '(' and ')' are, so a short name such as "PROGRA~1" is refused.
			switch (dirInChar[i])
				{
				case '-':
				case '@':
				case '!':
				case '$':
				case '%':
				case '^':
				case '&':
				case '(':
				case ')':
				case '\'':
				case '`':
				case '|':
				case '[':
				case ']':
				case ';':
				case '+':
				case '<':
				case '>':
				case '=':
				case '?':
				case '*':
				case ',':
				case '{':
				case '}':
				case '~':
				case '"':
				case '#':
					countWrongChar=countWrongChar+1;
					break;
				}
				
			// This is counted in addition to the switch, so every character above U+00A0 is
			// rejected. For example, 'é' (U+00E9) fails, while U+00A0 itself passes.
			if (dirInChar[i] > '\u00A0')
				countWrongChar=countWrongChar+1;
				
			}

		// Returns before the path-shape checks, so only this message is shown even if the path has
		// other problems.
		if (countWrongChar !=0)
			{
			Frame parentFrame = MessageDialog.getParentFrame(getContentPane());
			MessageDialog md = new MessageDialog(parentFrame,
												"Invalid Character in Destination Path",
												errorTitle,
												dialogTextOK);
			md.setVisible(true);
			return false;
			}

		//  Check for number of directory levels.
		//      WARNING: this code assumes that if the XX: portion exists
		//               then there will be no invalid back slashes between
		//               drive and directory.
		int levels=0;
		
		// Depth is the number of backslashes, counted before any trailing one is dropped.
		// "C:\a\b\c" has 3, and "C:\a\b\c\d\e\" has 6 and is refused.
		for (int i=0; i<dirInChar.length; i++)
			{
			if (dirInChar[i]=='\\')
				levels=levels+1;
			}

		//  No path entered.
		if (dirIn.length()<1)
			errorMsg=bundle.getString("NoPathEntered");

		//  Path starts with a single drive letter and colon.
		else if ((dirIn.indexOf(':')==1) && (dirIn.lastIndexOf(':')==1))
			{
			//  Invalid drive character.
			if (!Character.isLetter(dirIn.charAt(0)))
				errorMsg=bundle.getString("InvalidPath");

			//  Only drive letter, colon and backslash entered.
			else if ((dirInChar[dirInChar.length-1]=='\\')&&(dirInChar[dirInChar.length-2]==':')
					 &&(dirInChar.length==3))
				{
				errorMsg=bundle.getString("NoDirInPath");
				}

			//  Only drive letter and colon entered.
			else if ((dirInChar[dirInChar.length-1]==':')&&
					 (dirInChar.length==2))
				{
				errorMsg=bundle.getString("NoDirInPath");
				} 

			//  Only drive letter and backslash entered.
			else if ((dirInChar[dirInChar.length-1]=='\\')&&(dirInChar.length==2))			
				errorMsg=bundle.getString("InvalidPath");

			//  Double trailing backslash.
			else if ((dirInChar[dirInChar.length-1]=='\\')&&(dirInChar[dirInChar.length-2]=='\\'))			
				errorMsg=bundle.getString("InvalidPath");

			//  Number of directory levels too deep.
			else if (levels>5)
				errorMsg=bundle.getString("DirLevelError");

			//  Path too long.
			else if (dirIn.length()>100)
				errorMsg=bundle.getString("PathTooLong");
			
			else
				{
				//  Build the drive root, e.g. "C:\".
				String driveIn=dirIn.substring(0,3);
				// substring(0,3) cannot run past the end here: every 2-character path in this
				// branch is "X:" and was rejected above. "C:foo" gives "C:f", which is rewritten
				// to "C:\".
				if ((dirIn.indexOf('\\')!=2) && (!driveIn.substring(2,3).equals("\\")))
					driveIn=driveIn.substring(0,2)+"\\";

				//  Drop a trailing backslash.
				if (dirInChar[dirInChar.length-1]=='\\')
					{
					// Only the field changes. dirIn keeps the backslash, and queryExit later reads
					// the shortened value from the field.
					String dirOut=dirIn.substring(0,dirInChar.length-1);
					destinationField.setDirectoryName(dirOut);
					}
					
				//  Check the drive type; only type 3 is accepted.
				String drive[] = {".\\install\\tools\\getdrivetype", driveIn};
				
				// The tool path is relative to the working directory and gets the drive root as
				// its only argument. Its exit code alone decides, and waitFor blocks until it
				// ends.
				Process tpro;
				
				try
					{
					tpro=Runtime.getRuntime().exec(drive);
					tpro.waitFor();
					if (tpro.exitValue()!=3)
						errorMsg=bundle.getString("DriveError");
					}
				catch (Exception e)
					{
					// If the tool cannot be started or the wait is interrupted, errorMsg stays
					// empty and the path is accepted without a drive check.
					logEvent(this, "err", e);
					}
					
				}
	
			}
		else
			//  Path entered is not valid.
			errorMsg=bundle.getString("InvalidPath");
			
			
		//  After all the tests, if error msg string is not empty
		//  we must prompt the user and return false.
		if (!errorMsg.equals(""))
			{
			Frame parentFrame = MessageDialog.getParentFrame(getContentPane());
			MessageDialog md = new MessageDialog(parentFrame,
												errorMsg,
												errorTitle,
												dialogTextOK);
			md.setVisible(true);
			return false;
			
			}
		else
			return true;
		}


    /**
     *  Not used but here because it must be defined since we are implementing
     *  the ActionListener interface.
     *
     *  @param e the event
     */
    public void actionPerformed(ActionEvent e) {
    }

    /**
     *  Determines if target directory is writable and asks whether a
     *  missing directory should be created.
     *
     *  @param evt the event made available to queryExit.
     *
     *  @return    True if the destination is ok.  False otherwise.
     */
    private boolean validateDestination(WizardBeanEvent evt) {
        // queryExit calls this only when the field is non-null.
        if (destinationField == null)
            throw new Error();

        //  Initialize return value.
        boolean valid = false;

        //  Retrieve the name from the destination input component.
        String destName = destinationField.getDirectoryName().trim();

        // An empty or blank name returns false without showing any message.
        int value=0;

        //  Do some basic tests on name length and quality.
        if (destName.trim().length() > value && !destName.equals("")) {
            // A ServiceException from the file service leaves valid false with no message, so the
            // user stays on the panel.
            try {
                //  First verify that the directory is writable.
                if (isDirectoryWritable(destName, fileService)) {
                    //  We already asked about whether or not to create the directory.
                    if (destName.equals(destinationToCreate)) {
                        // destinationToCreate holds the last name already asked about or found to
                        // exist. Leaving again with the same name skips the existence test and the
                        // prompt.
                        valid = true;
                    }
                    else {
                        // Recorded before the existence test, so an existing directory is
                        // remembered too.
                        destinationToCreate = destName;
                        
                        //  Directory is writable.  But does it exist?
                        if (fileService.fileExists(destName)) {
                            //  Nothing else to do.
                            valid = true;
                        }
                        else {
                            //  Ask if the user wants to create this directory.
                            String msg = LocalizedStringResolver.resolve(
                                                                         "com.installshield.product.i18n.ProductResources",
                                                                         "DestinationPanel.directoryNotExist");
                            Object[] options = {
                                resolveString(YES),
                                resolveString(NO)
                            };
                            String defaultOption = resolveString(NO);
                            Object userInput = null;
                            // A value stored under createDirectoryResponse is used without a
                            // dialog. It must equal "yes" exactly here, while execute compares it
                            // ignoring case.
                            String response = "";

                            //  Get input from the user -- unless a response is
                            //  already stored in the wizard services.
                            if (getWizard().getServices().getValue(CREATE_DIR) != null)
                                response = (String)getWizard().getServices().getValue(CREATE_DIR);
                            else {
                                userInput = getWizard().getServices().getUserInput(
                                                                                   LocalizedStringResolver.resolve("com.installshield.product.i18n.ProductResources",
                                                                                                                   "DestinationPanel.createTheDirectory"),
                                                                                   msg,
                                                                                   options,
                                                                                   defaultOption);
                                
                                //  Map answer to yes or no.
                                response = mapResponse((String)userInput);
                            }
                          
                            //  Response is either yes or no.
                            if (response.equals(YES_RESPONSE))
                                valid = true;
                            else {
                                //  User has decided not to create the directory.
                                //  Make it so the question is asked again
                                //  for this destination.
                                destinationToCreate = "";
                                
                                //  In console mode, let the input component
                                //  prompt again.
                                if (evt.getUserInterface() instanceof ConsoleWizardUI)
                                    destinationField.consoleInteraction();
                            }
                        }
                    }
                }
                else {
                    //  Tell the user the directory is not writable.
                    String msg = LocalizedStringResolver.resolve("com.installshield.product.i18n.ProductResources",
                                                                 "notWritable",
                                                                 new String[] {destName});
                    String ok = "$L(com.installshield.wizard.i18n.WizardResources, ok)";

                    try {
                        // This dialog only has OK. Its answer and any failure are ignored, and
                        // valid stays false.
                        getWizard().getServices().getUserInput(
                                                               LocalizedStringResolver.resolve("com.installshield.product.i18n.ProductResources",
                                                                                               "DestinationPanel.createTheDirectory"),
                                                               msg,
                                                               new Object[] {resolveString(ok)},
                                                               resolveString(ok));
                    }
                    catch (ServiceException x) {
                    }
                }
            }
            catch (ServiceException e) {
            }
        }
        
        return valid;
    }
	
    /**
     *  Updates the product bean.
     *
     *  @param location the new installation location
     */
    private void updateProductTree(String location) {
        try {
            ProductService service = (ProductService)getService("productService");
            // Writes installLocation, while initialize and execute read absoluteInstallLocation. A
            // failure is only logged.
            service.setProductBeanProperty(productURL, null,"installLocation", resolveString(location));
        }
        catch (ServiceException e) {
            logEvent(this, "err", e);
        }
    }

    /**
     *  Walks up the parents of the given component until it finds a Frame.
     *  The file dialog and the other dialogs we create use Frames as their
     *  parents.
     *
     *  @param c the component that we are getting the frame for
     *
     *  @return the frame, or null if there is none
     */
    public Frame getParentFrame(Component c) {
        if (c == null)
            return null;

        Container parent = c.getParent();

        if (parent == null)
            return null;

        if (parent instanceof Frame)
            return (Frame)parent;

        // Ends at the first Frame ancestor, or returns null at the top of a hierarchy that has
        // none.
        return getParentFrame(parent);
    }

    /**
     *  Executes the panel.
     *
     *  @param e   the event made available to queryExit.
     */
    public void execute(WizardBeanEvent e)  {
        // No dialog is shown here. A missing default directory is created only when a stored
        // response says yes in any letter case, and failures are only logged.
        try {
            String location = "";

            //  Retrieve the default location.
            ProductService service = (ProductService)getService("productService");
            location = (String)service.getProductBeanProperty(
                                                              productURL,
                                                              null,
                                                              "absoluteInstallLocation");

            //  Create fileservice.
            fileService = (FileService)getService("fileService");

            //  If the directory does not exist, we may need to create it.
            String defaultDirectoryName = "";

            if (location != null) {
                //  Fully resolve symbol location.
                defaultDirectoryName = resolveString(location);

                //  See if we need to create the directory.
                int value=0;

                // A blank resolved location skips the creation step.
                if (defaultDirectoryName.trim().length() > value && !defaultDirectoryName.equals("")) {
                    //  If directory does not exist, see if we should create it.
                    if (!fileService.fileExists(defaultDirectoryName)) {
                        //  See if the user has said they definitely want to create
                        //  this directory.
                        if (getWizard().getServices().getValue(CREATE_DIR) != null) {
                            String response = (String)getWizard().getServices().getValue(CREATE_DIR);
                            
                            //  If yes, create the directory.  If no, do nothing.
                            if (response.equalsIgnoreCase(YES_RESPONSE))
                                fileService.createDirectory(defaultDirectoryName);
                        }
                    }
                }
            }
        }
        catch (ServiceException x) {
            logEvent(this, "err", x);
        }
    }

    /**
     * Build method for the class
     *
     *  @param support the builder support object
     */
    public void build(WizardBuilderSupport support) {
        // Declares both services so that the getService lookups by these names succeed.
        support.putRequiredService("productService");
        support.putRequiredService("fileService");
    }

    /**
     *  Tests a directory to see if it is writable.
     *
     *  @param path the place where the test file will be written
     *  @param fileService the FileService to use
     * 
     *  @return true if the directory is writable
     */
    private boolean isDirectoryWritable(String path, FileService fileService) {
        try {
            // The test has side effects: missing directories along the path are created and then
            // removed again. Any exception counts as not writable and is logged as a warning.
            createDirs(path, fileService);
            return true;
        }
        catch (Exception e) {
            logEvent(this, "wrn", e);
        }

        return false;
    }

    /**
     *  Creates the missing part of the path to test that it is writable,
     *  then deletes the directories it created.
     *
     *  @param path the place where the test file will be written
     *  @param fileService the FileService to use
     */
    private void createDirs(String path, FileService fileService) throws IOException, ServiceException {
        // Missing path entries are pushed deepest first, so popping creates them from the top
        // down. For "C:\a\b" with only "C:\" present, "C:\a\b" is pushed and then "C:\a", and
        // "C:\a" is created first.
        Stack s = new Stack();
        String file = "Test";
        String[] content= {file};
        
        String p = path;
        // Stops at the first existing ancestor, or when getParent gives null.
        while (p != null && !fileService.fileExists(p)) {
            s.push(p);
            p = fileService.getParent(p); 
        }
        
        if (s.isEmpty() && path != null) {
            if (fileService.fileExists(path)) {
                try {
                    fileService.createAsciiFile(new File(path, file).getPath(), content);
                    fileService.deleteFile(new File(path, file).getPath());
                }   
                catch (ServiceException x) {
                    throw new IOException("Directory exists and its read-only");
                }
            }
            
            return;
        }
        
        // Keeps creation order, parents first, so the reverse loop below removes children before
        // their parents.
        Vector toDelete = new Vector();
        
        while (!s.isEmpty()) {
            p = (String)s.pop();
            
            if (!fileService.fileExists(p)) {
                fileService.createDirectory(p);
                toDelete.addElement(p);
            }
            else {
                if (!fileService.fileExists(p)) {
                    try {
                        fileService.createAsciiFile(path+file, content);
                        fileService.deleteFile(path+file);
                    }
                    catch (ServiceException x) {
                        throw new IOException("Directory is read-only");
                    }
                }    
            }
        }

        //  Delete any directories that we just created.
        for (int i=toDelete.size()-1; i>=0; i--) {
            if (fileService.fileExists((String)toDelete.elementAt(i))) {
                try {
                    // A failed delete is only logged, and the path is still reported as writable.
                    fileService.deleteDirectory((String)toDelete.elementAt(i), false, true);
                }
                catch (ServiceException e) {
                    logEvent(this, "err", e);
                }
            }
        }
    }

    /**
     * Interprets a button choice for further processing.
     *
     *  @param response the button choice as a string
     * 
     *  @return    "yes" or "no".
     */
    private String mapResponse(String response) {
        // Defaults to "no": any text other than the resolved Yes label maps to "no".
        String mappedResponse = NO_RESPONSE;
        
        if (response.equals(resolveString(YES)))
            mappedResponse = YES_RESPONSE;
        else if (response.equals(resolveString(NO)))
            mappedResponse = NO_RESPONSE;

        return mappedResponse;
    }

	/**
	 * Applies the same rule as entered(), using the event saved in createUI.
	 */
	public void textValueChanged(TextEvent te)
		{
		    	String dirIn=destinationField.getDirectoryName().trim();
	    	if (dirIn.equals(""))
	    		disableButtons(thiswizevent);
	    	else if (dirIn.length()<1)
	    		disableButtons(thiswizevent);
	     	else
	    		enableButtons(thiswizevent);
				
		}

	public void enableButtons(WizardBeanEvent we)
		{
		WizardUI ui=we.getUserInterface();
		// Only the AWT UI has a Next button to toggle. Other UIs are left unchanged.
		if (ui instanceof AWTWizardUI)
			{
			((AWTWizardUI)ui).getNavigationController().next().setEnabled(true);
			}
		}
		
	public void disableButtons(WizardBeanEvent evt)
		{
		WizardUI ui = evt.getUserInterface();
		if (ui instanceof AWTWizardUI)
			{
			((AWTWizardUI)ui).getNavigationController().next().setEnabled(false);
			}
		}
}
