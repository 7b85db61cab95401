/*
 * A MIDP dictionary application that moves through a splash screen, a main menu, a live word
 * search, meaning views, about pages and a registration form, all shown through one shared
 * Display. Searching polls the search text field on a timer. Each change opens an index resource
 * chosen by the first one or two letters, finds the first headword starting with the typed key,
 * and collects up to eight consecutive headwords. Each index line carries a number that
 * readMeaning maps to a data resource and to a record inside it. Registration is kept as an "ok"
 * record in a record store and limits unregistered searches to words starting with a or b. Fields
 * such as currentWord, headword, words, meanings, wordCount and resultGroup are shared between the
 * timer task and the UI callbacks, so several methods read state that an earlier call left behind.
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * MIDlet holding the state of the current search between screens and callbacks; startApp must run
 * before any screen method because it sets display and creates the commands those screens attach.
 */
public class SmartDictionary extends MIDlet{
    
    /**
     * Shown only on the splash screen; its listener opens the main menu whatever command arrives.
     */
    private Command nextCommand;
    private Command backCommand;
    private Command  activateCommand;
    private Command nextPageCommand;
    private Command helpCommand;
    
    /**
     * Lowercased text of the search field, set by the timer task; loadWordList briefly swaps in a
     * two-letter prefix to open the following index file and restores it afterwards.
     */
    public String currentWord;
    /**
     * currentWord with spaces turned into underscores, the form headwords take in the index;
     * findWordOffset compares it character by character with each headword's start.
     */
    public String wordKey;
    /**
     * Left positioned by findWordOffset just past the matching line, so loadWordList keeps reading
     * the headwords that follow it.
     */
    public DataInputStream indexStream;
    /**
     * Replaced on every readMeaning call, which closes the previous stream first.
     */
    public DataInputStream dataStream;
    
    /**
     * Shared by the help screen and the register screen; whichever was built last is held here.
     */
    private Form helpForm;
    
    /**
     * Item 0 is always the search field; any later items are the result list or a message, and
     * they are deleted before new ones are appended.
     */
    public Form searchForm = new Form("");
    public TextField inputField;
    public TextField searchField ;
    public TextField activationField;
    
    public Display display;
    /**
     * Holds either the main menu or the about list; handleMenuSelection reads the selection from
     * whichever list menuScreen set last.
     */
    private List menuList;
    
    /**
     * The order here must match the case numbers in handleMenuSelection.
     */
    public String menuItems [] = {"Search","Learn Words","Diary","About","Register","Exit"}; 
    
    /**
     * Last headword read from the index, still with underscores in place of spaces.
     */
    public String headword;
    public String currentMeaning;
    public String lastShownWord;
    
    /**
     * Allocated with 9 slots in startApp; loadWordList fills at most slots 0 to 7.
     */
    public String words[];
    public String meanings[];
    
    /**
     * Number of filled word slots; itemStateChanged uses it to tell word rows from the trailing
     * extra row of the result list.
     */
    public int wordCount;
    
    /**
     * Null until the first successful search; its rows are the words followed by one extra entry.
     */
    public ChoiceGroup resultGroup;
    /**
     * At most one timer polls at a time: it is cancelled before a new one is created and when Back
     * leaves the search form.
     */
    public Timer searchTimer;
    /**
     * Text handled by the last timer tick; compared with the field so unchanged text is not
     * searched again.
     */
    public String lastQuery;
    
    //used for decryption of the index data; placeholder key table
    public final int xorKey[] = new int [29];
    /**
     * Static and written by two methods: prepareIndexFile stores the letter position 0 to 25, and
     * decryptLine resets it to 0 and uses it as a byte counter.
     */
    public static int letterIndex;//current index
    
    public boolean activated;
    
    /**
     * Creates the commands, reads the registration flag from the first record of the store and
     * shows the splash screen. Each call allocates new word arrays and commands.
     */
    public void startApp() {        
        display = Display.getDisplay (this);  
        // These strings are the words which are to be displayed on the interface
        words = new String[9];
        meanings = new String[9];
        
        nextCommand = new Command("Next", Command.SCREEN, 0);
        nextPageCommand = new Command("Next Page", Command.SCREEN, 4);
        backCommand = new Command("Back", Command.BACK, 4);    
        helpCommand = new Command("Help", Command.SCREEN, 5);
                    
        RecordStore rs;
        RecordEnumeration re = null;
       
        // Any failure to open or read the store only prints a trace and leaves activated
        // unchanged; menuScreen reads the flag again anyway.
        try {
            // Open (or create and open) a record store associated
            // with this MIDlet suite
            rs = RecordStore.openRecordStore(
                    "regSmart", true );
            // Get a RecordEnumeration object enumerating 
            // all of the records in the record store
            re = rs.enumerateRecords(null, null, false);
            // Read the first record, if any, to check the activation state
            if(re.hasNextElement()){                
                int nextID = re.nextRecordId();
                byte[] b = rs.getRecord(nextID);
                String readText = new String(b);
                // Only the exact bytes "ok" in the first record mark the application as registered
                // here.
                if(readText.equals("ok"))
                    activated = true;
                rs.closeRecordStore();
            }
        } catch (Exception e) {
            e.printStackTrace();                        
        }
        
        //Splash screen shown when the application starts
        SplashCanvas sc = new SplashCanvas();

        // The listener ignores which command fired, so any command on the splash screen leads to
        // the main menu.
        sc.addCommand(nextCommand);
        sc.setCommandListener( new CommandListener(){
                public final void commandAction(Command cmd ,Displayable display ) {
                    menuScreen();
                }            
            });       
        display.setCurrent(sc);      
    }
    
    /**
     * Maps the selected row of the main menu to a screen; WordQuiz and DiaryScreen are constructed
     * with this MIDlet and take it from there.
     */
    private void handleMenuSelection() {
        switch (menuList.getSelectedIndex()) {
            case 0:
                showSearch(false,false,null);                
                break;
            case 1:
                new WordQuiz(this);                
                break;
            case 2:
                new DiaryScreen(this);
                break;
            case 3:
                aboutScreen();
                break;
            case 4:                
                showRegister();
                break;
            case 5:
                // destroyApp does nothing, so notifyDestroyed is what ends the MIDlet.
                destroyApp(true);
                notifyDestroyed();
            break;
        }      
    }
    
    /**
     * Reads registration from the store on every visit, so a code accepted in the register form
     * counts from the next return to the menu. The list is IMPLICIT, so choosing a row fires the
     * listener with the select command, which handleMenuSelection acts on without checking the
     * command.
     */
    public void menuScreen(){
        activated = readRegistration();
        menuList = new List("Select", List.IMPLICIT, menuItems, null); 
       
        menuList.setCommandListener(new CommandListener(){
                public final void commandAction(Command cmd ,Displayable display ) {
                    handleMenuSelection();
                }            
            });
        display.setCurrent(menuList);
    }
    
    /**
     * Back always returns to searchForm, the most recently built search form, so help is meant to
     * be opened from the search screen.
     */
    public void showHelp(){
        helpForm = new Form("Help Screen");
        StringItem mySI1 = new StringItem("Search:","Enter a word to search.\n");    
        helpForm.append(mySI1);
        StringItem mySI2 = new StringItem("Next Page:", "Go to next page, where you will find a list of words.\n");
        helpForm.append(mySI2);
        helpForm.addCommand(backCommand);
        CommandListener helpFormCommandListener = new CommandListener() {
            public void commandAction(Command c, Displayable d) {
                if(c == backCommand){
                    display.setCurrent(searchForm);
                }
            }
        };
        helpForm.setCommandListener(helpFormCommandListener);
        display.setCurrent(helpForm);
        
    }
    /**
     * Builds a new search form and starts a timer that polls the field every 200 ms.
     * updateWordDetail preloads currentWord into the field; callFromQuiz and quiz decide whether
     * Back returns to quiz.displayForm or to the main menu.
     */
    public void showSearch(boolean updateWordDetail, final boolean callFromQuiz, final WordQuiz quiz){
        searchForm = new Form("Search Engine");
            
            searchField = new TextField("Search","", 50, TextField.ANY);
            
            if (updateWordDetail){
                searchField.setString(currentWord);
            }    
            
            //[Form.] Add an ItemStateListener 
            searchForm.setItemStateListener(new ItemStateListener() {                

                // Field edits are ignored here because the timer task notices text changes; only a
                // change of selection in the result list opens a meaning.
                public void itemStateChanged(Item item){
                    if (resultGroup == null){
                        return;                        
                    }else if (item == searchField){
                        return;
                    } //end if
                    
                    try {
                        // Only the field and the result list are interactive on this form, so the
                        // cast targets the list; a failed cast is caught by the outer catch.
                        resultGroup = (ChoiceGroup)item;
                        try {
                            // Rows below wordCount are words; with 8 words the list has 9 rows and
                            // row 8, the extra entry, opens nothing.
                            int index = resultGroup.getSelectedIndex();                            
                            //the last entry is the web link, not a word
                            if (index < wordCount)
                                showWordMeaning(index);
                        } catch (Exception e) {}                        
                    }catch (Exception e) {
                        e.printStackTrace() ;
                    }                    
                } //end of itemStateChanged()
            });
            
            searchForm.addCommand(backCommand);
            searchForm.addCommand(nextPageCommand);
            searchForm.addCommand(helpCommand);
            
            //[Form.] Add an CommandListener            
            searchForm.setCommandListener(new CommandListener() {      
                public void commandAction(Command c, Displayable d) {   
                    if(c == backCommand){                        
                        // Stopping the timer keeps it from reading the field and rebuilding the
                        // form after the user has left.
                        if(searchTimer != null){
                            searchTimer.cancel();
                        }                                           

                        if (callFromQuiz){
                            // Registration is reread before going back to the quiz, since it may
                            // have changed since startApp.
                            activated = readRegistration();
                            display.setCurrent(quiz.displayForm);                        
                        }else{
                            menuScreen(); 
                        }
                    }else if(c == helpCommand){
                        showHelp();
                    }else if(c == nextPageCommand){
                        //continue the search from the last listed word
                        if(resultGroup == null){
                            return;
                        }
                        // The last row is the extra entry, so size minus 2 is the last word; with
                        // 8 words the size is 9 and row 7 is the eighth word.
                        int lastWordIndex = resultGroup.size()-2;
                        if(resultGroup.size()==0){
                            return;
                        }
                        currentWord = resultGroup.getString(lastWordIndex);
                        // Putting the last word into the field makes the next timer tick see new
                        // text and reload the list starting at that word, which gives the next
                        // page.
                        searchField.setString(currentWord);
                        
                    }
                    
                }
            });
            
            // A value the lowercased field text is unlikely to equal, so the first tick processes
            // whatever the field holds, including empty text.
            lastQuery = " ";
            //poll the search field and refresh the word list when it changes
            try{
                // Runs on the timer's own thread, not the UI thread; it reads the field,
                // lowercases it and rebuilds the result items when the text changed.
                TimerTask searchTask = new TimerTask() {
                    public void run() {                        
                        currentWord = searchField.getString();
                        currentWord = currentWord.toLowerCase();                        
                        
                        // Unchanged text returns at once, so files are reopened only when the user
                        // has typed something new.
                        if (lastQuery.equals(currentWord))
                        {
                            return;
                        }
                        
                        if (currentWord.length()  > 0) {                             
                            loadWordList(false);                                                                                              
                        }else{
                            // Empty text removes the result items after the field at index 0.
                            for (int i = 1; i < searchForm.size(); i++){
                                    searchForm.delete(i); 
                            }
                        }                                             
                        // Saved only after handling, so the same text is not searched again on
                        // later ticks.
                        lastQuery = currentWord;
                    }
                };
                // Cancelling an earlier timer keeps a second task from polling an old form.
                if (searchTimer !=null){
                        searchTimer.cancel();             
                }
                searchTimer = new Timer();
                // First run after 200 ms, then every 200 ms until cancelled.
                searchTimer.schedule(searchTask, 200, 200);
            }catch (Exception e){e.printStackTrace();}
            
            // Appended last but still item 0, since the form was just created empty.
            searchForm.append(searchField);
        display.setCurrent(searchForm); 
    }
    /**
     * Returns the meaning whose leading number equals targetOffset. Data is split into resources
     * covering 100 offsets each, named by the upper bound: offset 250 stops the loop at 300 and
     * opens ft300.dat, offsets up to 100 use ft100.dat, and offsets above 144000 find no file and
     * give an empty string.
     */
    public String readMeaning(int targetOffset){
       
        int code = 100;
     
        String wordMeaning ="";
            
        boolean keyFound = false;
        try{
            //find the data file that covers this offset
            for(code=100;code<=144000;code+=100){
                if(code>=targetOffset){                    
                    keyFound = true;
                    break;
                }
            }                        

            if(keyFound==true){
                String file = "/res/smart/data/ft" + Integer.toString(code) + ".dat";
                try{
                        // Each call opens a new stream, so the previous one is closed first.
                        closeDataStream();
                    InputStream in = getClass().getResourceAsStream(file);
                    if (in == null) {
                        return "";
                    }
                    dataStream = new DataInputStream(in);
                    // Records are read with readUTF until one matches or end of file; each record
                    // is the offset, a space and the meaning.
                    while (true) {
                        //read line
                        //parse offset
                        //check if offset is equal to target offset.
                        try {
                            wordMeaning = dataStream.readUTF();
                            int startIndex = 0;
                            int endIndex = wordMeaning.indexOf(" ");                            
                            // A record without a space makes indexOf return -1 and substring
                            // throw; the inner catch prints it and reading goes on with the next
                            // record.
                            String offsetText = wordMeaning.substring(startIndex, endIndex);
                            offsetText = offsetText.trim();
                            int offset = Integer.parseInt(offsetText);
                            
                            if(offset == targetOffset){
                                int pos = wordMeaning.indexOf(" ");
                                // Everything from the first space on is returned, so a matched
                                // meaning keeps its leading space and skips the trim at the end.
                                wordMeaning = wordMeaning.substring(pos);
                                return wordMeaning;
                            }
                        } catch (EOFException e) {
                            //end of the file: the offset is not in it
                            return "";
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }        
                }catch(Exception fexcep){fexcep.printStackTrace();
                }
            }
        }catch(Exception e){e.printStackTrace();}

        // Reached when no data file covers the offset or an exception leaves the read loop; the
        // text is trimmed here only.
        return wordMeaning.trim();     
    }

    /**
     * Fills words and meanings from the first headword matching currentWord plus up to seven
     * following ones, then replaces the result items on searchForm with a new choice group. The
     * k-th headword after the match gets the meaning at offset plus k. With firstWordOnly, only
     * slot 0 is filled and the form is left as it is.
     */
    public void loadWordList(boolean firstWordOnly){
        //no meaning is kept from an earlier word
        meanings[0] = "";
        // prepareIndexFile already puts its own message on the form when it returns false.
        if(!prepareIndexFile(searchForm) ) {
            System.out.println("File couldn't open");
            return;
        }
        int offset = findWordOffset();        
        // findWordOffset returns -1 for end of file or any read error, so both show "Record not
        // found".
        if (offset==-1) {

            if (searchForm.size() >= 2) {
                for (int i = 1; i < searchForm.size(); i++) {
                    searchForm.delete(i);
                }
            }//end if(items.size() >= 2)
            searchForm.append(new StringItem("Record not found", ""));
            return;
        }//end if offset==-1
        // Underscores go back to spaces for display.
        words[0] = headword.replace('_',' ');        
        meanings[0] = readMeaning(offset);
        if (firstWordOnly == true){
            return;
            
        }
        
        // Slot 0 is filled, so the loop fills slots 1 to 7 and stops at 8 words.
        wordCount = 1;                            
        try {
           
            while (wordCount < 8) {                                
                // Keeps reading right after the matched line, where findWordOffset left the
                // stream.
                String line = indexStream.readUTF();
                line = decryptLine(line);
                int first = line.indexOf(" ");
                headword = line.substring(0, first);
                words[wordCount] = headword.replace('_',' ');
                // Pre-increment: the first following headword gets offset plus 1, the second
                // offset plus 2, and so on.
                meanings[wordCount] = readMeaning(++offset);
                wordCount++;
            }//end of while                                        
        } catch (EOFException E) { 
            //continue with the index file of the next second letter
            if (currentWord.length() > 1) {
                // The search continues in the file for the next second letter: "ca" goes on in
                // "cb", a second character outside a to z goes on in the file for 'a', and 'z'
                // goes nowhere.
                char nextChar;
                if(currentWord.charAt(1) >= 'a' && currentWord.charAt(1) <= 'z') {
                    if(currentWord.charAt(1) == 'z')
                        nextChar = 'a';
                    else
                        nextChar = (char) (currentWord.charAt(1) + 1);
                }else {
                    nextChar = 'a';
                }//end if(currentWord..)
                String tempWord = currentWord;
                // currentWord is replaced so prepareIndexFile builds the next file name from it;
                // it is restored after the read loop.
                currentWord = "" + tempWord.charAt(0) + nextChar;
                boolean fileOpened = true;

                //no index file follows the one of z
                if(tempWord.charAt(1) == 'z' || !prepareIndexFile(searchForm)){
                    fileOpened = false ;
                }
                try {
                    // offset keeps counting from the first file, so meanings stay consecutive
                    // across the two index files.
                    while ((wordCount < 8) && (fileOpened == true)) {
                        String line = indexStream.readUTF();
                        line = decryptLine(line);
                        int first = line.indexOf(" ");
                        headword = line.substring(0, first);
                        words[wordCount] = headword.replace('_',' ');
                        meanings[wordCount] = readMeaning(++offset);
                        wordCount++;                            
                    }//end while
                } catch(Exception e){e.printStackTrace();}
                // Restored even after an error, since the inner catch swallows it.
                currentWord = tempWord;                    
            }//end if
        } catch(Exception e){e.printStackTrace();}
        
        // EXCLUSIVE keeps exactly one row selected, which is what itemStateChanged reads.
        resultGroup = new ChoiceGroup("List of words:", Choice.EXCLUSIVE);
        for (int i=0;i<wordCount;i++) {
            resultGroup.append(words[i], null);                                        
        }//end for loop                                                            
        // Extra trailing entry after the words; itemStateChanged and the Next Page command rely on
        // it being last.
        resultGroup.append("www.lexora.example", null);
        // Preselecting the extra entry leaves no word selected, so choosing any word is a
        // selection change that fires itemStateChanged.
        resultGroup.setSelectedIndex(resultGroup.size()-1, true);
                
        // Old result items are removed while the field at index 0 stays.
        if ( searchForm.size() >= 2){
            for (int i = 1; i < searchForm.size(); i++){                            
                searchForm.delete(i);                           
            }
        }
        searchForm.append(resultGroup);
    }
    /**
     * Reads index lines from the current position until a headword starts with wordKey and returns
     * the number after its first space. For example, with key "app", a line "ap 1100" is skipped
     * as shorter and "apple 1200" returns 1200. Any exception, including end of file or a missing
     * resource, gives -1. On success the stream is left just past the matching line.
     */
    public int findWordOffset() { 
        
        //determine the length of search key
        int inKeyLength = wordKey.length();
        try{                            
            while(true) {    

                String line= indexStream.readUTF(); 
                line = decryptLine(line);    

                // A line without a space makes substring throw, which ends the scan with -1.
                int first  = line.indexOf(" ");

                //headword, from index file
                headword  = line.substring(0, first);
                int headwordLength = headword.length();
                //search only in valid key of enumaration.                    
                if(headwordLength  < inKeyLength) {                        
                    continue; 
                }                

                boolean found  = true;                       
                // Plain character comparison, so case counts; the timer task lowercases
                // currentWord before wordKey is built from it.
                for(int i=0;i<inKeyLength;i++) {                            
                    if (wordKey.charAt(i) != headword.charAt(i)) {
                        found  = false;
                        break;
                    }//end if                            
                }//end for loop    

                //if the headword starts with the search-key
                if (found  == true) {

                    String startText = line.substring(first);
                    startText = startText.trim();
                    // Text after the headword must be a plain integer, or parseInt throws and the
                    // method returns -1.
                    int startValue = Integer.parseInt(startText);                  
                    return startValue;
                }//end if found
            }//end while loop
        }catch(Exception ecx){
            ecx.printStackTrace();
            return -1;
        }        
    }    
        
    /**
     * Shows the slot picked in the result list, with <nl> markers turned into line breaks and <hl>
     * markers removed by the two helpers.
     */
    public void showWordMeaning(int meaningIndex){
        

        // currentWord is updated as well, so getCurrentWord then returns the word being viewed.
        currentWord = words[meaningIndex];
        currentMeaning = meanings[meaningIndex];
        StringBuffer buff = formatMeaning(currentMeaning);
        Form meaningForm = buildMeaningForm(currentWord.toUpperCase(), buff);
        meaningForm.addCommand(backCommand);
        meaningForm.setCommandListener(new CommandListener() {
            public void commandAction(Command c, Displayable d) {
                // Selecting the extra entry again lets the same word be chosen once more as a
                // fresh selection change.
                if (resultGroup != null)
                    resultGroup.setSelectedIndex(resultGroup.size()-1, true);
                display.setCurrent(searchForm);
            }
         });
        display.setCurrent(meaningForm);
    }
    
    /**
     * Reuses menuList for the about list; Back goes to the main menu, which builds its own list
     * again.
     */
    public void aboutScreen(){
        String aboutAppMenuItems [] = {"About Product","About Developer","About License","Contact Info"};
        menuList = new List("Select", List.IMPLICIT, aboutAppMenuItems, null);
        
        menuList.addCommand(backCommand);
        
        menuList.setCommandListener(new CommandListener(){
                public final void commandAction(Command cmd ,Displayable display ) {
                    if(cmd==backCommand){
                        menuScreen();
                        return;
                    }
                    switch (menuList.getSelectedIndex()) {
                        case 0:
                            aboutScreenProduct();                            
                            break;
                        case 1:
                            aboutScreenDeveloper();
                            break;
                        case 2:
                            aboutScreenLicense();
                            break;
                        
                        // The default branch covers row 3, the contact entry.
                        default:
                            aboutScreenContact();
                        break;
                        
                    } //end of switch
                } //end of commandAction()           
            });
        display.setCurrent(menuList); 
    } //end of aboutScreen()
    
    /**
     * Returns the word last searched or viewed; it is null before any search has run.
     */
    public String getCurrentWord(){
        return currentWord;
    }
    
    /**
     * Product information page; Back returns to the about list, not the main menu.
     */
    public void aboutScreenProduct(){
        Form appForm = new Form("About Product:");
        
        StringItem item = new StringItem("Smart Mobile Dictionary", "");
        // LAYOUT_2 makes the device apply MIDP 2.0 layout rules to the other layout directives.
        item.setLayout(Item.LAYOUT_2 | Item.LAYOUT_CENTER); 
        appForm.append(item);
        
        StringItem item2 = new StringItem("", "i). Over 1,50,000 indices and corresponding explanations.");
        item2.setLayout(Item.LAYOUT_2 | Item.LAYOUT_LEFT | Item.LAYOUT_NEWLINE_BEFORE | Item.LAYOUT_NEWLINE_AFTER); 
        appForm.append(item2);
        
        StringItem item1 = new StringItem("", "ii) 4 popular word learning games.");
        item1.setLayout(Item.LAYOUT_2 | Item.LAYOUT_LEFT | Item.LAYOUT_NEWLINE_BEFORE | Item.LAYOUT_NEWLINE_AFTER); 
        appForm.append(item1);        
        
        StringItem item4 = new StringItem("", "iii) The best user-interface is provided.");
        item4.setLayout(Item.LAYOUT_2 | Item.LAYOUT_LEFT | Item.LAYOUT_NEWLINE_AFTER); 
        appForm.append(item4);
        
        StringItem item3 = new StringItem("", "iv) A diary/notebook is provided to save result of games, custom data and short notes."); 
        item3.setLayout(Item.LAYOUT_2 | Item.LAYOUT_LEFT | Item.LAYOUT_NEWLINE_BEFORE | Item.LAYOUT_NEWLINE_AFTER);
        appForm.append(item3);
        
        appForm.addCommand(backCommand);
        
        CommandListener appFormCommandListener = new CommandListener() {
            public void commandAction(Command c, Displayable d) {
                if(c == backCommand){
                    aboutScreen();
                }
            }
        };
        appForm.setCommandListener(appFormCommandListener);
        display.setCurrent(appForm); 
    }
    
    /**
     * Developer page; Back returns to the about list.
     */
    public void aboutScreenDeveloper(){
        Form devForm = new Form("Developed By");        
        
        StringItem item = new StringItem("Lexora Labs","");
        item.setLayout(Item.LAYOUT_2 | Item.LAYOUT_LEFT);
        devForm.append(item);        
        
        devForm.append(new StringItem("","A Legend of future mobile applications and games."));        
        
        devForm.addCommand(backCommand);
        
        CommandListener developerFormCommandListener = new CommandListener() {
            public void commandAction(Command c, Displayable d) {
                if(c == backCommand){
                    aboutScreen();
                }
            }
        };
        devForm.setCommandListener(developerFormCommandListener);
        display.setCurrent(devForm); 
    }
    
    /**
     * License text page; Back returns to the about list.
     */
    public void aboutScreenLicense(){
        Form licenseForm = new Form("License and agreement");
        
        StringItem item = new StringItem("The Product is licensed to you on an As-Is basis, subject to the terms and conditions of this Agreement, for your personal use only.", "");
        item.setLayout(Item.LAYOUT_2 | Item.LAYOUT_LEFT | Item.LAYOUT_NEWLINE_AFTER);
        licenseForm.append(item);
                
        StringItem item1 = new StringItem("", "1. You may not modify or create any derivative works of the Product or documentation.");
        item1.setLayout(Item.LAYOUT_2 | Item.LAYOUT_LEFT | Item.LAYOUT_NEWLINE_BEFORE | Item.LAYOUT_NEWLINE_AFTER); 
        licenseForm.append(item1);
        
        StringItem item3 = new StringItem("", "2. You may not decompile, disassemble, reverse engineer, or otherwise attempt to derive the source code for the Product."); 
        item3.setLayout(Item.LAYOUT_2 | Item.LAYOUT_LEFT | Item.LAYOUT_NEWLINE_BEFORE | Item.LAYOUT_NEWLINE_AFTER);
        licenseForm.append(item3);
        
        StringItem item4 = new StringItem("", "3. You may not redistribute, encumber, sell, rent, lease, sublicense, or otherwise transfer rights to the Product without a prior written permission of Lexora Labs");
        item4.setLayout(Item.LAYOUT_2 | Item.LAYOUT_LEFT | Item.LAYOUT_NEWLINE_BEFORE | Item.LAYOUT_NEWLINE_AFTER); 
        licenseForm.append(item4);
        
        licenseForm.addCommand(backCommand);
        
        CommandListener licenseFormCommandListener = new CommandListener() {
            public void commandAction(Command c, Displayable d) {
                if(c == backCommand){
                    aboutScreen();                    
                }
            }
        };
        licenseForm.setCommandListener(licenseFormCommandListener);
        display.setCurrent(licenseForm);
    }
    /**
     * Contact page with two hyperlink items; Back returns to the about list.
     */
    public void aboutScreenContact(){
        Form contactForm = new Form("Contact Us:");
        contactForm.append(new StringItem("Company: ", "Lexora Labs"));
        contactForm.append(new StringItem("URL: ", "www.lexora.example", Item.HYPERLINK));
        contactForm.append(new StringItem("Email: ", "info@lexora.example", Item.HYPERLINK));
        contactForm.append(new StringItem("\n", "Copyright © 2007 Lexora Labs"));
        contactForm.addCommand(backCommand);
        
        CommandListener contactFormCommandListener = new CommandListener() {
            public void commandAction(Command c, Displayable d) {
                if(c == backCommand){
                    aboutScreen();
                }
            }
        };
        contactForm.setCommandListener(contactFormCommandListener);
        display.setCurrent(contactForm);
    }
    //Public Method Definition    
    public boolean prepareIndexFile(Form searchForm){
        // Builds the index resource name from the first two characters of wordKey: "ap" opens
        // /res/smart/index/a/ftap.in, while a single letter, or a second character outside a to z
        // as in "a_b", opens /res/smart/index/a/fta_.in. currentWord must not be empty; the timer
        // task only calls in with text.
        wordKey = currentWord.replace(' ', '_');
        char firstChar = wordKey.charAt(0);
        String file = "/res/smart/index/"+firstChar + "/ft"+ firstChar;
        if (wordKey.length() == 1){
           file = file + "_.in"; 
        }else if (wordKey.length() >= 2){
            if ((wordKey.charAt(1) == ' ') || (wordKey.charAt(1) < 'a') || (wordKey.charAt(1) > 'z')) {
                file = file + "_.in"; 
            }else{
                file = file + wordKey.charAt(1) + ".in";
            }                
        }        
        
        // When not registered, words starting with c to z get a message instead of a file, so only
        // a and b reach the lookup.
        if (activated==false){
            if (firstChar >= 'c' && firstChar <= 'z'){
                for (int i = 1; i < searchForm.size(); i++){                            
                    searchForm.delete(i);                           
                }
                searchForm.append(new StringItem("Activation code:","Visit our web site to purchase activation code. URL: www.lexora.example"));
                return false;
            }
        }
        
        // A first character outside a to z has no index directory, so the form shows a message and
        // false is returned.
        if ((firstChar < 'a') || (firstChar > 'z')){
            for (int i = 1; i < searchForm.size(); i++){                            
                searchForm.delete(i);                           
            }                        
            searchForm.append(new StringItem("", "Invalid Beginning"));            
            return false;
        }
        // Letter position, 0 for 'a' to 25 for 'z'.
        letterIndex = firstChar - 'a';        
        try{
            
            wordKey.toUpperCase();
            // Any previously opened index stream is closed before the new one replaces it.
            if(indexStream != null) {
                closeIndexStream();
            }       
            // getResourceAsStream returns null for a missing resource and DataInputStream accepts
            // it, so true is still returned; the failure shows up as an exception on the first
            // readUTF, which findWordOffset turns into -1.
            indexStream = new DataInputStream(getClass().getResourceAsStream(file));                        
            return true;
        }
        catch(Exception ecx){
            ecx.printStackTrace();
            return false;
        }
    }
    /**
     * Errors from close are printed and ignored; the field keeps the closed stream.
     */
    public void closeIndexStream() {
        try {
            //if holds connection then close it
            if(indexStream != null) {
                indexStream.close();
            }                        
        }catch(Exception e){e.printStackTrace();}        
    }    
    /**
     * Errors from close are printed and ignored, as in closeIndexStream.
     */
    public void closeDataStream() {
        try {
            //if holds connection then close it
            if(dataStream != null) {
                dataStream.close();
            }                        
        }catch(Exception e){e.printStackTrace();}        
    }
    /**
     * Replaces each "<nl>" marker with a line break, so "a<nl>b" becomes "a" and "b" on two lines.
     * The loop bound keeps i+3 inside the buffer and is rechecked after each replacement shortens
     * it by three. meaning must be non-null; readMeaning never returns null.
     */
    public static StringBuffer formatMeaning(String meaning) {
        if(meaning.length() ==0){
            return new StringBuffer("");
        }
        StringBuffer buff = new StringBuffer(meaning);
        //replace each <nl> marker with a line break
        for (int i=0; i <= (buff.length() - 4);i++) {
            char c = buff.charAt(i);
            if(c=='<') {
                if(buff.charAt(i+1)=='n'&&buff.charAt(i+2)=='l'&&buff.charAt(i+3)=='>'){
                    buff.delete(i, i+4);
                    buff.insert(i, "\n");  
                }
            }            
        }//end loop 
        return buff;
    }    
        
    /**
     * Copies the text without the <hl> and </hl> markers, adds a final period when the text does
     * not end with one, and puts it under the word as label. For example, "<hl>run</hl> to move"
     * becomes "run to move.".
     */
    private static Form buildMeaningForm (String word, StringBuffer buff) {
        //generic form for showing different word's meaning
        Form meaningForm = new Form(null);
                    
        char c;
        StringBuffer plainMeaning = new StringBuffer("");           
        //skip <hl> and </hl> markers
        for (int i=0; i<buff.length();i++) {
            c = buff.charAt(i);
            //if a syntax is ultimately matched
            if(c=='<'){
                //i+1 is h?
                if(((i+1)<buff.length())&&(buff.charAt(i+1)=='h')){
                    //i+2 is l?
                    if (((i+2)<buff.length())&&(buff.charAt(i+2)=='l')){
                        //i+3 is >?
                        if (((i+3)<buff.length())&&(buff.charAt(i+3)=='>')){                                
                            // Moving i past "hl>" plus the loop increment skips all four
                            // characters of "<hl>".
                            i = i+3;
                        }
                    }
                }else if(((i+1)<buff.length())&&(buff.charAt(i+1)=='/')){
                    if (((i+2)<buff.length())&&(buff.charAt(i+2)=='h')){                            
                        if (((i+3)<buff.length())&&(buff.charAt(i+3)=='l')){
                            // Moving i by four plus the loop increment skips the five characters
                            // of "</hl>".
                            i = i+4;
                        }
                    }
                }else{
                        plainMeaning.append(c);
                }
            }else{
                plainMeaning.append(c);
            }
        }//end for loop
        if(plainMeaning.length() > 0 && plainMeaning.charAt(plainMeaning.length()-1) != '.'){
            plainMeaning.append(".");
        }
        StringItem stringItem = new StringItem(word + ":", plainMeaning.toString().trim());
        meaningForm.append(stringItem);
        return meaningForm;
    }
    /**
     * XORs each byte of the line, in the platform default encoding, with the key entry for its
     * position modulo 26, starting at position 0 for every line, and builds a new string from the
     * result.
     */
    public String decryptLine(String line){
        //get bytes of line
        byte[] bytes = line.getBytes();
        letterIndex = 0;
        //decrypt each byte with the key
        for(int i=0; i<bytes.length;i++){        
            bytes[i] ^= xorKey[(letterIndex%26)];//decrypt byte with key
            letterIndex++;
        }
        //get new string of decrypted bytes
        String newString = new String(bytes);
        return newString;        
    }
    
    /**
     * The main menu is made the current screen when the MIDlet is paused.
     */
    public void pauseApp() {
        menuScreen();
    }
    /**
     * Called with true from the Exit menu entry just before notifyDestroyed.
     */
    public void destroyApp(boolean arg0) {
    }
    
    /**
     * Builds the register form in helpForm; when already registered it shows the thank-you text
     * instead of the key field. The Activated command runs verifyActivationCode, which shows an
     * alert on failure.
     */
    private void showRegister(){
        helpForm = new Form("Register Page of STMD");
        activateCommand = new Command("Activated", Command.SCREEN, 0);
        activationField = new TextField("Activation Key:","", 30, TextField.ANY); 
        
        helpForm.append(new StringItem("Enter code to activate this application.", null));
        helpForm.append(activationField);
        helpForm.addCommand(activateCommand);
        helpForm.addCommand(backCommand);
        helpForm.addCommand(helpCommand);
        CommandListener helpFormCommandListener = new CommandListener() {
            public void commandAction(Command c, Displayable d) {
                
                if(c == activateCommand){
                    //Check activation code. If found, show success message;
                    boolean correct = verifyActivationCode(activationField.getString()); 
                    if (correct){
                        for(int i=0;i<helpForm.size();i++)
                            helpForm.delete(i);
                        // Removing the command keeps the form from submitting a code again once
                        // registration has succeeded.
                        helpForm.removeCommand(activateCommand);
                        for(int i=0;i<helpForm.size();i++)
                            helpForm.delete(i);
                        helpForm.append(new StringItem("Congratulation: ", "Enjoy Smart Mobile Dictionary. Thank you for registering our product."));
                    }
                }else if(c == backCommand){
                    menuScreen();
                }else if (c == helpCommand){
                    showHowToRegister();
                }
            }
        };
        helpForm.setCommandListener(helpFormCommandListener);
        if (activated) {
            for(int i=0;i<helpForm.size();i++)
                helpForm.delete(i);
            helpForm.removeCommand(activateCommand);
            for(int i=0;i<helpForm.size();i++)
                helpForm.delete(i);
            helpForm.append(new StringItem("Congratulation: ", "Enjoy Smart Mobile Dictionary. Thank you for registering our product."));
            display.setCurrent(helpForm);
        }else{            
            display.setCurrent(helpForm);
        }
    }
    
    /**
     * Splits the code at its first "FI": the text before is the base and the text after is the
     * check part, so "ABCFIXYZ" gives "ABC" and "XYZ". Without "FI" the check part is empty. The
     * trimmed check part must equal RecordKey's encoding of the base, and then an "ok" record is
     * written.
     */
    private boolean verifyActivationCode(String code){
        if (code != null && !code.equals("")){
            //the code is split at "FI" into a base part and its expected encoding
            StringBuffer sb1 = new StringBuffer("");
            StringBuffer sb2 = new StringBuffer("");
            int i;
            for (i=0;i<code.length();i++){
                if (code.charAt(i) == 'F' && i + 1 < code.length() && code.charAt(i+1) == 'I'){
                    i++;
                    break;
                }
                sb1.append(code.charAt(i));
            }
            for(int j = i+1;j<code.length();j++){
                sb2.append(code.charAt(j));
            }
            RecordKey rk = new RecordKey("ACTIVATION_SECRET",sb1.toString());
            String deCode = rk.encode();
            if (deCode.equals(sb2.toString().trim())) {
                try {
                                        
                    // Set before the write, so it stays true for this session even if the record
                    // cannot be stored.
                    activated = true;
                    
                    RecordStore rs = RecordStore.openRecordStore(
                                        "regSmart", true );
                    String writeString = "ok";
                    byte[] b  = writeString.getBytes();
                    // A new record is added on each success; readRegistration accepts any record
                    // equal to "ok".
                    rs.addRecord(b, 0, b.length);
                } catch (Exception e) {
                    // A failed write shows an alert that stays until dismissed, and false is
                    // returned.
                    Alert alert = new Alert("Runtime Error","Write Disk Error." , null, AlertType.INFO);
                    alert.setTimeout(Alert.FOREVER);
                    display.setCurrent(alert);
                    return false;
                }
                
                return true;
            }else{
                Alert alert = new Alert("Error","Please enter correct code." , null, AlertType.INFO);
                alert.setTimeout(Alert.FOREVER);
                display.setCurrent(alert);
                return false;                
            }
        }else{
            Alert alert = new Alert("Error","Please enter correct code." , null, AlertType.INFO);
            alert.setTimeout(Alert.FOREVER);
            display.setCurrent(alert);
            return false;
        }
    }
    
    /**
     * True when any record in the store reads exactly "ok". The store is created if missing and is
     * closed in the finally block, and any error gives false.
     */
    private boolean readRegistration(){
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("regSmart", true);
            RecordEnumeration re = rs.enumerateRecords(null, null, false);
            while (re.hasNextElement()) {
                if (new String(rs.getRecord(re.nextRecordId())).equals("ok"))
                    return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (rs != null)
                    rs.closeRecordStore();
            } catch (Exception e) {}
        }
        return false;
    }
    
    /**
     * Back calls showRegister, which builds a new register form, so a key typed earlier is not
     * kept.
     */
    private void showHowToRegister(){
        Form howToRegister = new Form("How to register");
        howToRegister.append(new StringItem("Visit our website to purchase activation code.", null));
        howToRegister.append(new StringItem("Activation Code: ","Enter activation code to this field.\n"));
        howToRegister.append(new StringItem("URL","http://www.lexora.example"));
        howToRegister.append(new StringItem("Email","info@lexora.example"));
        howToRegister.addCommand(backCommand);
        CommandListener commandListener = new CommandListener() {
            public void commandAction(Command c, Displayable d) {                
                if(c == backCommand){
                    showRegister();
                }
            }
        };
        howToRegister.setCommandListener(commandListener);
        display.setCurrent(howToRegister);
    }
}
