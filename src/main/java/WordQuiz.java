/*
 * Runs four vocabulary exercises on MIDP lcdui screens. Words come from the /res/selected.dat
 * resource, read through helpers on the owning SmartDictionary, which also supplies the display,
 * the activation flag and meaning lookup. From the menu, Next Word finds a typed word or prefix
 * and then steps through the records that follow, showing each meaning. Fill In Gaps and Making
 * Word run question loops on a worker thread. Mind Test shows ten words for a minute and then asks
 * for them back. Each worker shows a question, polls until answerSubmitted is set, clears it, and
 * stops early once running is cleared; anonymous listeners reach this shared state through the
 * static accessors by passing self.
 */
import java.io.DataInputStream;
import java.util.Calendar;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;

/**
 * One instance drives every quiz screen for a single owner dictionary. Constructing it immediately
 * replaces the current display with the quiz menu.
 */
public final class
WordQuiz {
	/**
	 * Owner object; every screen is shown through its display, and Next Word keeps its input field
	 * and current word there instead of in this class.
	 */
	private SmartDictionary dictionary;
	/**
	 * Activation flag as it stood at construction; showMenu writes it back, undoing any temporary
	 * unlock made by Fill In Gaps.
	 */
	private boolean savedActivation;
	
	// screen data
	public Form 	currentForm,displayForm;
	/**
	 * Mind Test recall box, read once when Next is pressed.
	 */
	public TextBox wordBox;
	private List	menuList;
	/**
	 * Offers "10", "15", "30" and "50"; the selected label is parsed with Integer.parseInt into
	 * questionCount.
	 */
	private ChoiceGroup countChoice;
	/**
	 * Rebuilt for each setup screen and for each question; listeners fetch it through
	 * getInputField when a command fires, so they always read the field currently on screen.
	 */
	private TextField inputField;
	/**
	 * The ten Mind Test words; scoring sets a matched entry to null so that it can count only
	 * once.
	 */
	public String sampleWords[];
	
	/**
	 * Listeners test commands by identity against these fields. nextWordCommand is created anew on
	 * each Next Word screen, while the rest are created once in the constructor.
	 */
	private Command 	nextWordCommand, nextCommand,backCommand, rulesCommand, dictionaryCommand;
	/**
	 * resultIcons holds watch, success and failure at indexes 0, 1 and 2; menuIcons follows the
	 * order of menuItems. If an image fails to load, that entry and any after it in the same block
	 * stay null.
	 */
	private Image		menuIcons[],resultIcons[];
	/**
	 * Order must match the switch in handleMenuSelection and the icon order in menuIcons.
	 */
	private String 		menuItems[] = {"Next Word","Fill In Gaps","Making Word","Mind Test"};
	private String		userName;
	/**
	 * questionIndex is incremented each time a question is built, so it is both the number shown
	 * and the worker loop's counter. elapsedSeconds counts the Mind Test viewing time.
	 */
	private int		questionCount,questionIndex,correctCount,wrongCount,elapsedSeconds;
	/**
	 * unlockedOnce records whether activation was already on before a test began. answerSubmitted
	 * is the handshake between the result screen and the worker. running is cleared by Back to end
	 * a worker loop without showing a score.
	 */
	private boolean		unlockedOnce,answerSubmitted,running;
	/**
	 * Expected answer for the current question, compared against the trimmed, lower-cased input.
	 */
	private String		targetWord;
	
	/**
	 * Next Word leaves this stream open between presses so the following record can be read
	 * without searching again; openWordStream always restarts it from the first record.
	 */
	public DataInputStream wordStream;
	/**
	 * Gives the anonymous listeners and threads a handle to pass to the static accessors.
	 */
	public WordQuiz self = this;
	/**
	 * State of nextRandomIndex; every call overwrites it with the index it returns.
	 */
	public int randomSeed = 2;
	
	public WordQuiz(SmartDictionary dic) {
		dictionary = dic;
		// Captured before any quiz can change dictionary.activated.
		savedActivation = dictionary.activated;
		
		// create commands
		nextCommand = new Command("Next",Command.SCREEN,0);
		// The single Back command shared by every quiz screen.
		backCommand = new Command("Back",Command.BACK,4);
		rulesCommand = new Command("Rules",Command.SCREEN,5);
		dictionaryCommand = new Command("Go To Dictionary",Command.SCREEN,1);
		
		// create menuIcons
		menuIcons = new Image[4];
		// Image loading failures are swallowed, so the quiz still opens; an icon missing at the
		// point of failure or after it is left null.
		try {
		 menuIcons[0]=Image.createImage("/res/next-word.png");
		 menuIcons[1]=Image.createImage("/res/fill-in-gaps.png");
		 menuIcons[2]=Image.createImage("/res/make-word.png");
		 menuIcons[3]=Image.createImage("/res/mind-test.png");
		} catch(Exception e){}
		
		// create result icons
		resultIcons = new Image[3];
		// Same handling for the result icons; the score and answer screens index this array
		// directly.
		try {
		 resultIcons[0]=Image.createImage("/res/watch.png");
		 resultIcons[1]=Image.createImage("/res/success.png");
		 resultIcons[2]=Image.createImage("/res/failure.png");
		} catch(Exception e){}

		// show first menu
		showMenu();
	}
	
	// show menu
	public void showMenu() {
		// Entering the menu is the point where activation returns to its constructor-time value.
		dictionary.activated = savedActivation;
		// With an IMPLICIT list, picking an item delivers the list's select command to the
		// listener, which lands in the else branch below.
		menuList = new List("Select",List.IMPLICIT,menuItems,menuIcons);
		menuList.addCommand(backCommand);
		menuList.setCommandListener(new CommandListener() {
			public void commandAction(Command c,Displayable d) {
				// Back leaves the quiz entirely and returns to the owner's own menu.
				if(c == getBackCommand(self)) getOwner(self).menuScreen();
				else onMenuSelected(self);
			}
		});
		dictionary.display.setCurrent(menuList);
	}//end  showMenu
	
	private void handleMenuSelection() {
		// Cases follow menuItems order; Mind Test opens its rules and name screen before any words
		// are picked.
		switch(menuList.getSelectedIndex()) {
			case 0:	showNextWordScreen();	break;
			case 1:	showFillInGaps();		break;
			case 2:	showMakingWord();		break;
			case 3:	showMindTestRules();	break;
		}
	}
	
	/**
	 * Builds the Next Word screen with a fresh owner input field. lastShownWord is cleared here,
	 * so the first press always runs a full search.
	 */
	private void showNextWordScreen() {
		// create empty input form
		displayForm = new Form("Next Word");
		dictionary.inputField = new TextField("Enter letter/word","",50,TextField.ANY);
		// A new command object per screen; the listener compares against whatever this field holds
		// at the time of the press.
		nextWordCommand = new Command("NextWord",Command.SCREEN,0);
		dictionary.lastShownWord = "";
		displayForm.addCommand(backCommand);
		displayForm.addCommand(nextWordCommand);
		displayForm.setCommandListener(new CommandListener() {
			public void commandAction(Command c,Displayable d) {
				// The input is read before the branch, so even Back updates the owner's
				// currentWord.
				getOwner(self).currentWord = getOwner(self).inputField.getString().toLowerCase().trim();
				if(c == getBackCommand(self)) {
					// The search stream is left open while browsing, so leaving the screen closes
					// it.
					self.closeWordStream();
					self.showMenu();
				}
				else if(c == getNextWordCommand(self)) {
				// Reads the field again in the opposite order, trim then lower-case; the result is
				// the same.
				getOwner(self).currentWord = getOwner(self).inputField.getString().trim().toLowerCase();
				onNextWordSubmitted(self);
				}
			}
		});
		// The input field must remain item 0, because checkNextWord deletes every item from index
		// 1 up.
		displayForm.append(dictionary.inputField);
		StringItem helpItem = new StringItem("","Enter letter/word and press [Next Word]..");
		displayForm.append(helpItem);
		dictionary.display.setCurrent(displayForm);
		
	}
	
	private void checkNextWord() {
		// Removes the help text or the previous result, keeping only the input field.
		if(displayForm.size()>= 2) for(int i=displayForm.size()-1; i>0; i--) displayForm.delete(i);
		// Empty input shows nothing and leaves the stream untouched.
		if(dictionary.currentWord.length() <= 0) return;
		try {
			// If the field still holds the word shown last time, the next record is read. For
			// example, typing "app" might show "apple" and put "apple" back in the field, so the
			// next press advances from there. Any exception, such as running past the end, becomes
			// a "Record not found" alert.
			boolean sameWord = dictionary.currentWord.equals(dictionary.lastShownWord);
			if(!sameWord) {
				closeWordStream();
				lookupWord();
			}
			else showFollowingWord();
		} catch(Exception e) {
			showAlert("Next Word","Record not found",AlertType.ERROR);
		}
	}//end checkNextWord()
	
	// now find which word will appear 
	private void lookupWord() throws Exception {
		// Searches from the first record for the input. The typed word goes through decryptLine so
		// it can be compared with the raw records, and the record that matches goes through
		// decryptLine again for display.
		openWordStream();
		String key = "",data=dictionary.decryptLine(dictionary.currentWord);
		// Reads at most 9600 records. The loop stops on an exact match or on the first record that
		// begins with the input; for example, input "appl" stops at "apple". If nothing matches,
		// key is left holding the last record read. If the data ends first, readUTF throws and the
		// caller shows its alert.
		for(int i=0; i<9600; i++) {
			key = wordStream.readUTF();
			int res = data.compareTo(key);			
			if(res == 0) break;
			boolean found = false;
			
			// try and find if its already similar. if the current sentence is
			// apple and data is apples, it consider equal
			if(key.length() >= data.length()) {
				found = true;
				for(int j=0; j<data.length(); j++) {
					if(data.charAt(j) != key.charAt(j)) {
						found = false;
						break;
					}
				}
			}//end if
			if(found) break;
		}//end for
		// Storing the shown word and writing it back into the field makes the next press take the
		// showFollowingWord path.
		dictionary.currentWord = dictionary.decryptLine(key);
		dictionary.lastShownWord = dictionary.currentWord;
		dictionary.inputField.setString(dictionary.currentWord);
		
		// show result
		dictionary.loadWordList(true);
		String meaning = stripHtml(dictionary.formatMeaning(dictionary.meanings[0]));
		StringItem resultItem = new StringItem(dictionary.currentWord+":",meaning);
		displayForm.append(resultItem);
	}//end lookupWord()
	
	/**
	 * Reads the record after the one last shown from the open stream. On any failure, such as the
	 * end of the data or a closed stream, it wraps around by searching again for "a" from the
	 * start.
	 */
	private void showFollowingWord() throws Exception {
		try {
			String line = wordStream.readUTF();
			dictionary.currentWord = dictionary.decryptLine(line);
			dictionary.lastShownWord = dictionary.currentWord;
			dictionary.inputField.setString(dictionary.currentWord);
			
			// show result
			dictionary.loadWordList(true);
			String meaning = stripHtml(dictionary.formatMeaning(dictionary.meanings[0]));
			StringItem resultItem = new StringItem(dictionary.currentWord+":",meaning);
			displayForm.append(resultItem);
		} catch(Exception e) {
			closeWordStream();
			dictionary.lastShownWord = "";
			dictionary.currentWord = "a";
			lookupWord();
		}
	}//end showFollowingWord()
	
	// strip out <hl> and </hl> tags, remove html formatting only
	private static String stripHtml(StringBuffer str) {
		StringBuffer toReturn = new StringBuffer();
		for( int p=0; p<str.length(); p++ ) {
			char ch = str.charAt(p);
			// Any character other than '<' is copied unchanged.
			if(ch != '<') { toReturn.append(ch); continue; }
			
			// found, now consume string
			int pp = p+1;
			// When "<hl>" is complete, p moves onto the '>' and the loop's p++ steps past it. A
			// '<' that starts "<h" without completing the tag is dropped, while the characters
			// after it are still copied.
			if((pp < str.length()) && (str.charAt(pp) == 'h')) {
				pp++;
				if((pp < str.length()) && (str.charAt(pp) == 'l')) {
					pp++;
					if((pp < str.length()) && (str.charAt(pp) == '>')) {
						p = pp;
					}
				}
			}
			else if((pp < str.length()) && (str.charAt(pp) == '/')) {
				pp++;
				if((pp < str.length()) && (str.charAt(pp) == 'h')) {
					pp++;
					if((pp < str.length()) && (str.charAt(pp) == 'l')) {
						p = pp+1;
					}
				}
			}
			else toReturn.append(ch);
		}//end for
		// Empty text stays empty; otherwise a period is added unless one already ends it.
		if((toReturn.length() > 0) && (toReturn.charAt(toReturn.length()-1) != '.')) toReturn.append(".");
		return toReturn.toString();
	}//end stripHtml(StringBuffer)
	
	/**
	 * Every command on this screen, only Back, rebuilds the Fill In Gaps setup form, so the name
	 * and count entered earlier are not kept.
	 */
	private void showRules(){
		// create empty input form
		displayForm= new Form("Rules of FILL-IN-GAPS");
		displayForm.addCommand(backCommand);
		displayForm.setCommandListener(new CommandListener() {
			public void commandAction(Command c,Displayable d) {
				returnToFillInGaps(self);
			}
		});
		// create help item
		StringItem helpItem = new StringItem("Here we will show you word absent of some letters."+
						"\nYou have to write the complete word.",null);
		displayForm.append(helpItem);
		// display form
		dictionary.display.setCurrent(displayForm);
	}//end showRules()
	
	// show fill in gaps prepare screen
	private void showFillInGaps() {
		currentForm = new Form("Fill In Gaps");
		inputField = new TextField("Your Name:","",15,TextField.ANY);
		countChoice= new ChoiceGroup("Number of Words",ChoiceGroup.EXCLUSIVE);
		countChoice.append("10",null);
		countChoice.append("15",null);
		countChoice.append("30",null);
		countChoice.append("50",null);
		currentForm.append(inputField);
		currentForm.append(countChoice);
		currentForm.addCommand(backCommand);
		currentForm.addCommand(nextCommand);
		currentForm.addCommand(rulesCommand);
		currentForm.setCommandListener(new CommandListener() {
			public void commandAction(Command c,Displayable d) {
				if(c == getBackCommand(self)) self.showMenu();
				else if(c == getNextCommand(self)) {
					// unlock for this test, remembering whether it was unlocked before
					if (getOwner(self).activated == true) setUnlockedOnce(self,true);
					else {
						setUnlockedOnce(self,false);
						getOwner(self).activated = true;
					}
					
					setUserName(self,getInputField(self).getString().trim());
					if(getUserName(self).length() == 0) {
						// An alert with no next screen returns to this form once dismissed.
						Alert alert = new Alert("Name!!!","Please enter your name",null,AlertType.INFO);
						alert.setTimeout(Alert.FOREVER);
						getOwner(self).display.setCurrent(alert);
						return;
					}
					// Selecting "30", for example, sets questionCount to 30.
					setQuestionCount(self,Integer.parseInt(getCountChoice(self).getString(getCountChoice(self).getSelectedIndex())));
					launchFillInGaps(self);
				}
				else if(c == getRulesCommand(self)){
					openRules(self);
				}
			}
		});
		dictionary.display.setCurrent(currentForm);
	}//end fill in gaps
	
	// start gaps question
	private void startFillInGapsTest() {
		// Resets the counters and the handshake flags before the worker starts, so a restarted
		// test begins from question 1.
		running = true;
		currentForm = new Form("Life is study");
		inputField = new TextField("Complete Word:","",50,TextField.ANY);
		questionIndex = wrongCount = correctCount = 0;
		answerSubmitted = false;
		
		// create commands
		currentForm.addCommand(nextCommand);
		currentForm.addCommand(backCommand);
		
		// handle user commands
		currentForm.setCommandListener(new CommandListener() {
			public void commandAction(Command c,Displayable d) {
				if(c == getBackCommand(self)) {
					setAnswerSubmitted(self,true);
					setRunning(self,false);
					self.showMenu();
				}
				else if(c == getNextCommand(self)) {
					String answer = getInputField(self).getString().toLowerCase().trim();
					if(answer.equals(getTargetWord(self))) incrementCorrect(self);
				}
			}
		});
		
		// run test in new thread
		Thread thread = new Thread(new Runnable() {
			public void run() {
				while((getQuestionIndex(self) < getQuestionCount(self)) && isRunning(self)) {
					showGapQuestion(self.currentForm);
					// wait for answer
					while(!isAnswerSubmitted(self)) {
						try {Thread.sleep(3000);} catch(Exception e){}
					}
					setAnswerSubmitted(self,false);
				}//end while
				if(isRunning(self)) self.showScore("Fill In Gaps");
			}//end run()
		});
		thread.start();
		
		// display current form
		dictionary.display.setCurrent(currentForm);
	}//end startFillInGapsTest()
	
	// show question
	public void showGapQuestion(Form form) {
		// handle user inputs
		form.addCommand(backCommand);
		form.addCommand(nextCommand);
		form.setCommandListener(new CommandListener() {
			public void commandAction(Command c,Displayable d) {
				if(c == getNextCommand(self)) {
					boolean result = false;
					String answer = getInputField(self).getString().toLowerCase().trim();
					if(answer.equals(getTargetWord(self))) { incrementCorrect(self); result = true; }
					else incrementWrong(self);
					showAnswerResult(self,result,getTargetWord(self));
				}
				else if(c == getBackCommand(self)) {
					setAnswerSubmitted(self,true);
					setRunning(self,false);
					self.showMenu();
				}
			}
		});
		
		// show screen
		form.deleteAll();
		StringBuffer wordBuffer = new StringBuffer(pickRandomWord().trim());
		// The answer is saved before any letters are blanked.
		targetWord = wordBuffer.toString();							// save word
		// For words of 4 to 6 letters, one of eight blanking patterns is chosen;
		// nextRandomIndex(8) returns a value from 0 to 7.
		if((targetWord.length() >= 4) && (targetWord.length() <= 6)) {
			// up to 8 choices
			switch(nextRandomIndex(8)) {
				case 0: wordBuffer.deleteCharAt(0); wordBuffer.insert(0,"_ "); break;		// first char
				case 1: wordBuffer.deleteCharAt(1); wordBuffer.insert(1," _ "); break;		// second char
				case 2: wordBuffer.deleteCharAt(2); wordBuffer.insert(2," _ "); break;		// third char
				
				case 3: // first two char
						wordBuffer.delete(0,2); wordBuffer.insert(0," _ "); wordBuffer.insert(0,"_");
						break;	
				case 4: // last two char
						wordBuffer.delete(wordBuffer.length()-2,wordBuffer.length());
						wordBuffer.append(" _ "); wordBuffer.append("_");		
						break;		
				// With "apple", deleting index 1 gives "a _ ple". Index 5 is then the original
				// fourth letter, 'l', which gives "a _ p _ e".
				case 5: // second and fourth char
						wordBuffer.deleteCharAt(1); wordBuffer.insert(1," _ ");
						wordBuffer.deleteCharAt(5); wordBuffer.insert(5," _ ");
						break;
				
				// With "apple", the first step gives "_ pple". Index 3 is then the original third
				// letter, which gives "_ p _ le".
				case 6: // first and third char
						wordBuffer.deleteCharAt(0); wordBuffer.insert(0,"_ ");
						wordBuffer.deleteCharAt(3); wordBuffer.insert(3," _ ");
						break;
			
				// With "apple", the result is "_ ppl _".
				default:// last and 1st char
						wordBuffer.deleteCharAt(0); wordBuffer.insert(0,"_ ");
						wordBuffer.deleteCharAt(wordBuffer.length()-1);
						wordBuffer.append(" _");
						break;
			}//end extra switch
		}//end if
		else {
			// up to 3 choices
			switch(nextRandomIndex(3)) {
				// StringBuffer.delete clamps its end to the length, so "cat" becomes "ca_".
				// "computer" becomes "co_ _uter".
				case 0: // third and fourth char (a three-letter word has only the third)
						wordBuffer.delete(2,4); wordBuffer.insert(2,"_");
						if(targetWord.length() > 3) wordBuffer.insert(3," _");
						break;
				// This branch needs at least three characters; "computer" becomes "compu_ _ _".
				case 1: // last three chars
						wordBuffer.deleteCharAt(wordBuffer.length()-1);
						wordBuffer.deleteCharAt(wordBuffer.length()-1);
						wordBuffer.deleteCharAt(wordBuffer.length()-1);
						wordBuffer.append("_ "); wordBuffer.append("_ "); wordBuffer.append("_");
						break;
				// The three leading letters are replaced by three "_ " markers, so "computer"
				// becomes "_ _ _ puter".
				default:// first three chars
						wordBuffer.deleteCharAt(0);	wordBuffer.deleteCharAt(0);	wordBuffer.deleteCharAt(0); wordBuffer.insert(0,"_ "); 
						wordBuffer.insert(0,"_ "); wordBuffer.insert(0,"_ ");
						break;
			}//end extra switch
		}//end else
		
		// show the word
		inputField = new TextField("Complete Word:","",50,TextField.ANY);
		form.append(inputField);
		StringItem pre = new StringItem("",wordBuffer.toString());
		pre.setFont(Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_BOLD,Font.SIZE_LARGE));
		pre.setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER | Item.LAYOUT_CENTER);
		form.append(pre);
		// The pre-increment both numbers the question and advances the worker's loop counter.
		StringItem post = new StringItem("Question Number: ",(""+(++questionIndex)+" of "+questionCount));
		form.append(post);
		
		// display form
		dictionary.display.setCurrent(form);
	}//end showGapQuestion(Form)

	/**
	 * Result screen. Its Next command shows a waiting screen and then releases the worker with
	 * answerSubmitted. Its dictionary command opens the owner's search on the target word.
	 */
	private void showAnswer(boolean result,String answer) {
		displayForm = new Form("Answer Is:");
		StringItem res;
		ImageItem image;
		if(result) {
			 res = new StringItem("Right Answer","");
			 image = new ImageItem("",resultIcons[1], Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_BEFORE | Item.LAYOUT_CENTER, "");
		}
		else {
			 res = new StringItem("Wrong Answer","");
			 image = new ImageItem("",resultIcons[2], Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_BEFORE | Item.LAYOUT_CENTER, "");
		}
		res.setLayout(Item.LAYOUT_2 | Item.LAYOUT_CENTER);
		displayForm.append(res);
		displayForm.append(image);
		// show correct answer
		if(!result) {
			StringItem ans = new StringItem("Right word is: ",answer);
			ans.setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_BEFORE);
			displayForm.append(ans);
		}
			
		// showing dictionary option
		displayForm.addCommand(dictionaryCommand);
		// add command
		displayForm.addCommand(nextCommand);
		displayForm.setCommandListener(new CommandListener() {
			public void commandAction(Command c,Displayable d) {
				if(c == getNextCommand(self)) {
					// The test form's Next and Back are removed while the next question is
					// prepared. showGapQuestion and showMakingWordQuestion add them back.
					displayForm.removeCommand(getNextCommand(self));
					currentForm.deleteAll();
					ImageItem front = new ImageItem("", resultIcons[0], Item.LAYOUT_2 | Item.LAYOUT_CENTER, "");
					currentForm.append(front);
					Font font = Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_BOLD,Font.SIZE_LARGE);
					StringItem search = new StringItem("Next word is Searching...","");
					search.setFont(font);
					search.setLayout(Item.LAYOUT_2 | Item.LAYOUT_CENTER);
					currentForm.removeCommand(getNextCommand(self));
					currentForm.removeCommand(getBackCommand(self));
					currentForm.append(search);
					getOwner(self).display.setCurrent(currentForm);
					// Set last, after the waiting screen is current. The worker notices within one
					// 3-second sleep and builds the next question.
					setAnswerSubmitted(self,true);
				}
				else if(c == getDictionaryCommand(self)) {
					// restore the locked state if the test unlocked it
					if (!isUnlockedOnce(self)) getOwner(self).activated = false;
					getOwner(self).currentWord = getTargetWord(self);
					getOwner(self).showSearch(true,true,self);
				}
			}
		});
		dictionary.display.setCurrent(displayForm);
	}//end showAnswer(boolean, String)
	
	// fetch a random word
	private String pickRandomWord() {
		// pick a word randomly
		int target = nextRandomIndex(9600);
		
		openWordStream();
		String line = "";
		for(int i=0; i<=target; i++) {
			try {
				line = wordStream.readUTF();
			} catch(Exception e) {e.printStackTrace();}
		}
		closeWordStream();
		
		// The raw record is returned after passing through decryptLine.
		return dictionary.decryptLine(line);			// return the word
	}//end pickRandomWord()
	
	/**
	 * Can be called from a worker thread. Total Questions is questionIndex, the number of
	 * questions actually shown.
	 */
	public void showScore(String title) {
		Form scoreForm = new Form("Your Score");
		final Command saveCommand = new Command("Save Result",Command.OK,2);
		scoreForm.addCommand(backCommand);
		scoreForm.addCommand(saveCommand);
		
		final String practice = title;
		scoreForm.setCommandListener(new CommandListener() {
			public void commandAction(Command c,Displayable d) {
				if(c == getBackCommand(self)) self.showMenu();
				else if(c == saveCommand) {
					// save score to diary
					DiaryScreen diary = new DiaryScreen(getOwner(self));
					Calendar cal = Calendar.getInstance();
					int day = cal.get(Calendar.DATE);
					int hr = cal.get(Calendar.HOUR);
					int min = cal.get(Calendar.MINUTE);
					int sec = cal.get(Calendar.SECOND);
					
					// title = user+day+hour+min+sec
					// description = practice+total+right+wrong
					diary.selectedTitle = getUserName(self)+" "+day+hr+min+sec;
					diary.selectedDescription = "Practice: "+practice+"\nTotal Questions: "+
								getQuestionIndex(self)+"\n"+"Correct Answer: "+getCorrectCount(self)+
								"\nWrong Answer: "+getWrongCount(self);
					diary.saveNote(true);
				}
			}
		});
		scoreForm.append(new StringItem("Practice: ",title));
		scoreForm.append(new StringItem("Your Name: ",userName));
		scoreForm.append(new StringItem("Total Questions: ",""+questionIndex));
		scoreForm.append(new StringItem("Correct Answer: ",""+correctCount));
		scoreForm.append(new StringItem("Wrong Answer: ",(""+wrongCount)));
		// The failure icon appears only when wrong answers outnumber right ones, so a 5 to 5 tie
		// shows success.
		int index = (wrongCount>correctCount) ? 2 : 1;
		scoreForm.append(new ImageItem(null,resultIcons[index],Item.LAYOUT_2 | Item.LAYOUT_CENTER,""));
		
		dictionary.display.setCurrent(scoreForm);
	}
	
	
	/**********************************************************************
		SHOW TEXT --- MAKING WORD
	**********************************************************************/
	
	// show making word prepare screen
	private void showMakingWord() {
		if(!dictionary.activated)	showAlert("Activation Code.","Need activation code.",AlertType.INFO);
		else {
			currentForm = new Form("Making Word");
			inputField = new TextField("Your Name:","",15,TextField.ANY);
			countChoice= new ChoiceGroup("Number of Words",ChoiceGroup.EXCLUSIVE);
			countChoice.append("10",null);
			countChoice.append("15",null);
			countChoice.append("30",null);
			countChoice.append("50",null);
			currentForm.append(inputField);
			currentForm.append(countChoice);
			currentForm.addCommand(backCommand);
			currentForm.addCommand(nextCommand);
			currentForm.addCommand(rulesCommand);
			currentForm.setCommandListener(new CommandListener() {
				public void commandAction(Command c,Displayable d) {
					if(c == getBackCommand(self)) self.showMenu();
					else if(c == getNextCommand(self)) {
						// Set to true so the answer screen's dictionary command never switches
						// activation off during this test.
						setUnlockedOnce(self,true);
						setUserName(self,getInputField(self).getString().trim());
						if(getUserName(self).length() == 0) {
							Alert alert = new Alert("Name!!!","Please enter your name",null,AlertType.INFO);
							alert.setTimeout(Alert.FOREVER);
							getOwner(self).display.setCurrent(alert);
							return;
						}
						setQuestionCount(self,Integer.parseInt(getCountChoice(self).getString(getCountChoice(self).getSelectedIndex())));
						launchMakingWord(self);
					}
					else if(c == getRulesCommand(self)) {
						showAlertFor(self,"Making Word","Rearrange all the letters to make a meaningful word",AlertType.INFO);
					}
				}
			});
			dictionary.display.setCurrent(currentForm);
		}
	}//end showMakingWord
	
	/**
	 * Same worker and handshake as startFillInGapsTest, with scrambled words instead of blanked
	 * ones.
	 */
	private void startMakingWordTest() {
		running = true;
		currentForm = new Form("Life is study");
		inputField = new TextField("Make Word:","",50,TextField.ANY);
		questionIndex = wrongCount = correctCount = 0;
		answerSubmitted = false;
		
		// create commands
		currentForm.addCommand(nextCommand);
		currentForm.addCommand(backCommand);
		currentForm.setCommandListener(new CommandListener() {
			public void commandAction(Command c,Displayable d) {
				if(c == getBackCommand(self)) {
					setAnswerSubmitted(self,true);
					setRunning(self,false);
					self.showMenu();
				}
				else if(c == getNextCommand(self)) {
					String answer = getInputField(self).getString().toLowerCase().trim();
					if(answer.equals(getTargetWord(self))) incrementCorrect(self);
				}
			}
		});
		
		// run test in new thread
		Thread thread = new Thread(new Runnable() {
			public void run() {
				while((getQuestionIndex(self) < getQuestionCount(self)) && isRunning(self)) {
					showMakingWordQuestion(self.currentForm);
					// wait for answer
					while(!isAnswerSubmitted(self)) {
						try {Thread.sleep(3000);} catch(Exception e){}
					}
					setAnswerSubmitted(self,false);
				}//end while
				if(isRunning(self)) self.showScore("Making Word");
			}//end run()
		});
		thread.start();
		
		// display current form
		dictionary.display.setCurrent(currentForm);
	}//end startMakingWordTest()
	
	/**
	 * Shows one scrambled word and installs the listener that scores it. The answer is the word
	 * with any trailing bracketed suffix removed.
	 */
	public void showMakingWordQuestion(Form form) {
		// handle user inputs
		form.addCommand(backCommand);
		form.addCommand(nextCommand);
		form.setCommandListener(new CommandListener() {
			public void commandAction(Command c,Displayable d) {
				if(c == getNextCommand(self)) {
					boolean result = false;
					String answer = getInputField(self).getString().toLowerCase().trim();
					if(answer.equals(getTargetWord(self))) { incrementCorrect(self); result = true; }
					else incrementWrong(self);
					showAnswerResult(self,result,getTargetWord(self));
				}
				else if(c == getBackCommand(self)) {
					setAnswerSubmitted(self,true);
					setRunning(self,false);
					self.showMenu();
				}
			}
		});
		
		// show screen
		form.deleteAll();
		StringBuffer wordBuffer = new StringBuffer(pickRandomWord().trim());
		// Deletes from the end back to and including '[', but never below index 4; for example,
		// "walk[n]" becomes "walk". The first four characters always remain.
		if(wordBuffer.charAt(wordBuffer.length()-1) == ']') {
			for(int i=wordBuffer.length()-1; i>=4; i--) {
				if(wordBuffer.charAt(i) == '[') {
					wordBuffer.deleteCharAt(i);
					break;
				}
				else wordBuffer.deleteCharAt(i);
			}
		}
		
		targetWord = wordBuffer.toString();							// save word
		// up to 3 choices
		switch(nextRandomIndex(3)) {
			case 0: // swap first and last char
					char old = wordBuffer.charAt(0);
					wordBuffer.deleteCharAt(0);
					wordBuffer.insert(0,wordBuffer.charAt(wordBuffer.length()-1));
					wordBuffer.deleteCharAt(wordBuffer.length()-1);
					wordBuffer.append(old);
					break;
			case 1: // reverse word
					wordBuffer.reverse();
					break;
			default:// reverse and swap first and last char
					wordBuffer.reverse();
					old = wordBuffer.charAt(0);
					wordBuffer.deleteCharAt(0);
					wordBuffer.insert(0,wordBuffer.charAt(wordBuffer.length()-1));
					wordBuffer.deleteCharAt(wordBuffer.length()-1);
					wordBuffer.append(old);
					break;
		}//end extra switch
		
		// show the word
		inputField = new TextField("Complete Word:","",50,TextField.ANY);
		form.append(inputField);
		StringItem pre = new StringItem("",wordBuffer.toString());
		pre.setFont(Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_BOLD,Font.SIZE_LARGE));
		pre.setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER | Item.LAYOUT_CENTER);
		form.append(pre);
		StringItem post = new StringItem("Question Number: ",(""+(++questionIndex)+" of "+questionCount));
		form.append(post);
		
		// display form
		dictionary.display.setCurrent(form);
	}//end showMakingWordQuestion(Form)
	
	/**
	 * Requires activation. Next replaces the form with a waiting message before the ten words are
	 * picked.
	 */
	private void showMindTestRules() {
		if(!dictionary.activated) showAlert("Activation Code.","Need activation code.",AlertType.INFO);
		else {
			currentForm = new Form("Making Word");
			inputField = new TextField("Your Name:","",15,TextField.ANY);
			String text = "\n1.We will show you 10 words in 60 seconds." + 
					"\n2.After that you have to write the words LINE-BY-LINE to get points."+
					"\n\nThis technique will help you to memorize words quickly.";
			
			currentForm.append(inputField);
			StringItem rules = new StringItem("Rules: ",text);
			rules.setLayout(Item.LAYOUT_NEWLINE_BEFORE);
			currentForm.append(rules);
			currentForm.addCommand(backCommand);
			currentForm.addCommand(nextCommand);
			currentForm.setCommandListener(new CommandListener() {
				public void commandAction(Command c,Displayable d) {
					if(c == getBackCommand(self)) self.showMenu();
					else if(c == getNextCommand(self)) {
						setUnlockedOnce(self,true);
						setUserName(self,getInputField(self).getString().trim());
						if(getUserName(self).length() == 0) {
							Alert alert = new Alert("Name!!!","Please enter your name",null,AlertType.INFO);
							alert.setTimeout(Alert.FOREVER);
							getOwner(self).display.setCurrent(alert);
							return;
						}
						currentForm.deleteAll();
						currentForm.removeCommand(getBackCommand(self));
						currentForm.removeCommand(getNextCommand(self));
						ImageItem image = new ImageItem("", resultIcons[0], Item.LAYOUT_2 | Item.LAYOUT_CENTER, "");
						currentForm.append(image);
						StringItem msg = new StringItem("Processing, Please wait...",null);
						currentForm.append(msg);
						getOwner(self).display.setCurrent(currentForm);
						launchWordMemory(self);
					}
				}
			});
			dictionary.display.setCurrent(currentForm);
		}
	}//end showMindTestRules()
	
	/**
	 * Runs on the command listener's thread. It picks ten words, with each pick reading the stream
	 * up to its index, and then lists them. A timer thread counts the viewing time, and Back stops
	 * the timer.
	 */
	private void startWordMemoryTimer() {
		running = true;
		currentForm = new Form("Searching Words.");
		currentForm.addCommand(backCommand);
		currentForm.setCommandListener(new CommandListener() {
			public void commandAction(Command c,Displayable d) {
				 setRunning(self,false);
				 self.showMenu();
			}
		});
		
		// now add words here
		sampleWords = new String[10];
		for(int i=0; i<10; i++) sampleWords[i] = pickRandomWord();
		currentForm.setTicker(new Ticker("Look the words carefully"));
		dictionary.display.setCurrent(currentForm);
		
		for(int i=0; i<10; i++) {
			StringItem item = new StringItem((i+1)+": ",sampleWords[i]);
			item.setLayout(Item.LAYOUT_TOP | Item.LAYOUT_LEFT);
			currentForm.append(item);
		}
		elapsedSeconds = 0;
		
		// now start timer
		Thread memoryTimer = new Thread(new Runnable() {
			public void run() {
				// The title counts from 60 down to 0. The loop exits when elapsedSeconds reaches
				// 61, after about 61 seconds. After a Back press the count stays below 60, so
				// recall never starts.
				while((getElapsedSeconds(self) <= 60) && isRunning(self)) {
					currentForm.setTitle("Time: "+(60-getElapsedSeconds(self)));
					try{Thread.sleep(1000);}catch(Exception e){}
					incrementElapsed(self);
				}
				currentForm.deleteAll();
				if(getElapsedSeconds(self) >= 60) launchMindTest(self);
			}
		});
		memoryTimer.start();
	}//startWordMemoryTimer
	
	/**
	 * Recall screen, opened by the timer thread. Counters are reset here, so scoreMindTest counts
	 * from zero.
	 */
	private void showMindTest() {
		running = true;
		wordBox = new TextBox("Enter words here:","",500,TextField.ANY);
		wordBox.setTicker(new Ticker("Write Words LINE-BY-LINE. It's not mandatory to write words sequencially."));
		questionIndex = wrongCount = correctCount = 0;
		answerSubmitted = false;
		
		// create commands
		wordBox.addCommand(nextCommand);
		wordBox.addCommand(backCommand);
		wordBox.setCommandListener(new CommandListener() {
			public void commandAction(Command c,Displayable d) {
				if(c == getBackCommand(self)) self.showMenu();
				else if(c == getNextCommand(self)) {
					// The whole box is lower-cased before scoring, so the shown words are compared
					// against lower-cased lines.
					String answer = wordBox.getString().toLowerCase().trim();
					scoreMindTestInput(self,answer);
				}
			}
		});
		
		dictionary.display.setCurrent(wordBox);
	}//end showMindTest()
	
	/**
	 * Splits the text at newlines and counts each line that equals one of the ten shown words. For
	 * "cat\ndog", "cat" is checked at the newline and "dog" at the last character.
	 */
	private void scoreMindTest(String txt) {
		// parse each word
		StringBuffer temp = new StringBuffer();
		for(int i=0; i<txt.length(); i++) {
			char ch = txt.charAt(i);
			// At a newline, the line plus the newline is checked, and trim removes the newline. At
			// the last character, that character is appended before checking.
			if((ch == '\n') || (i == txt.length()-1)) {
				temp.append(ch);
				
				// now check this word
				String word = temp.toString().trim().toLowerCase();
				for(int j=0; j<10; j++) {
					if(word.equals(sampleWords[j])) {
						correctCount++;
						sampleWords[j] = null;	// each word shown counts once
						break;
					}
				}
				// After a check the buffer is cleared, and the line below appends the current
				// character again. A newline carried into the next line is trimmed away; at the
				// last character the loop simply ends.
				temp.delete(0,temp.length());
			}
			temp.append(ch);
		}
		// Every Mind Test counts as ten questions. For example, 7 words recalled gives 3 wrong,
		// and empty input gives 10 wrong.
		questionIndex = 10;
		wrongCount = 10-correctCount;
		showScore("Mind Test.");
	}//end scoreMindTest(String)
	
	
	/**********************************************************************/
	private void openWordStream() {
		// Closing first means a reopen never leaves the previous stream open. The new stream
		// starts at the first record.
		closeWordStream();
		try {
				wordStream = new DataInputStream(getClass().getResourceAsStream("/res/selected.dat"));
		} catch(Exception e) {e.printStackTrace();}
	}//end openWordStream()
	
	/**
	 * Close errors are printed and otherwise ignored. The field keeps its reference after closing.
	 */
	public void closeWordStream() {
		try {
			if(wordStream != null) wordStream.close();
		} catch(Exception e) {e.printStackTrace();}
	}//end closeWordStream()
	
	/**
	 * Mixes the clock into the previous result and returns a value from 0 to max-1. For example,
	 * seed 2 with millisecond 500, second 10 and minute 7 gives 512 and then (3072+7)%8, which is
	 * 7. Math.abs covers a negative remainder, since % takes the sign of its left operand.
	 */
	private int nextRandomIndex(int max) {
		Calendar c = Calendar.getInstance();
		int sec = c.get(Calendar.MILLISECOND)+c.get(Calendar.SECOND);
		int min = c.get(Calendar.MINUTE);
		randomSeed += sec;
		randomSeed = Math.abs(((randomSeed*6+min)%max));
		return randomSeed;		// return where to start
	}//end nextRandomIndex(int)
	
	private void showAlert(String title,String msg,AlertType type) {
		Alert a = new Alert(title,msg,null,type);
		// With no timeout, the alert stays until dismissed and then returns to the screen shown
		// before it.
		a.setTimeout(Alert.FOREVER);
		dictionary.display.setCurrent(a);
	}//end showAlert(String,String,AlertType)
	
	/**********************************************************************
		GLOBAL ACCESSORS
	**********************************************************************/
	
	public static Command getBackCommand(WordQuiz quiz) {
		// The shared Back command; every listener checks it by identity.
		return quiz.backCommand;
	}//end getBackCommand(WordQuiz)
	
	/**
	 * Gives listeners the owner's display, activation flag and word fields.
	 */
	public static SmartDictionary getOwner(WordQuiz quiz) {
		return quiz.dictionary;
	}//end getOwner(WordQuiz)
	
	public static void onMenuSelected(WordQuiz quiz) {
		quiz.handleMenuSelection();
	}//end onMenuSelected(WordQuiz)

	public static Command getNextWordCommand(WordQuiz quiz) {
		return quiz.nextWordCommand;
	}//end getNextWordCommand(WordQuiz)

	public static void onNextWordSubmitted(WordQuiz quiz) {
		quiz.checkNextWord();
	}//end onNextWordSubmitted(WordQuiz)

	public static void returnToFillInGaps(WordQuiz quiz) {
		quiz.showFillInGaps();
	}//end returnToFillInGaps(WordQuiz)

	public static Command getNextCommand(WordQuiz quiz) {
		return quiz.nextCommand;
	}//end getNextCommand(WordQuiz)

	/**
	 * Like every setter and increment helper below, this returns the value it stored.
	 */
	public static boolean setUnlockedOnce(WordQuiz quiz,boolean value) {
		quiz.unlockedOnce = value;
		return value;
	}//end setUnlockedOnce(WordQuiz,boolean)

	public static String setUserName(WordQuiz quiz,String value) {
		quiz.userName = value;
		return value;
	}//end setUserName(WordQuiz,String)

	public static TextField getInputField(WordQuiz quiz) {
		return quiz.inputField;
	}//end getInputField(WordQuiz)

	public static String getUserName(WordQuiz quiz) {
		return quiz.userName;
	}//end getUserName(WordQuiz)

	public static int setQuestionCount(WordQuiz quiz,int value) {
		quiz.questionCount = value;
		return value;
	}//end setQuestionCount(WordQuiz,int)

	public static ChoiceGroup getCountChoice(WordQuiz quiz) {
		return quiz.countChoice;
	}//end getCountChoice(WordQuiz)

	public static void launchFillInGaps(WordQuiz quiz) {
		quiz.startFillInGapsTest();
	}//end launchFillInGaps(WordQuiz)

	public static Command getRulesCommand(WordQuiz quiz) {
		return quiz.rulesCommand;
	}//end getRulesCommand(WordQuiz)

	public static void openRules(WordQuiz quiz) {
		quiz.showRules();
	}//end openRules(WordQuiz)

	/**
	 * Setting this to true is the only way a waiting worker moves past its sleep loop.
	 */
	public static boolean setAnswerSubmitted(WordQuiz quiz,boolean value) {
		quiz.answerSubmitted = value;
		return value;
	}//end setAnswerSubmitted(WordQuiz,boolean)

	/**
	 * Clearing this ends a worker loop or the Mind Test timer without a score or recall screen.
	 */
	public static boolean setRunning(WordQuiz quiz,boolean value) {
		quiz.running = value;
		return value;
	}//end setRunning(WordQuiz,boolean)

	public static String getTargetWord(WordQuiz quiz) {
		return quiz.targetWord;
	}//end getTargetWord(WordQuiz)

	/**
	 * Returns the new count after the increment.
	 */
	public static int incrementCorrect(WordQuiz quiz) {
		return ++quiz.correctCount;
	}//end incrementCorrect(WordQuiz)

	public static int getQuestionIndex(WordQuiz quiz) {
		return quiz.questionIndex;
	}//end getQuestionIndex(WordQuiz)

	public static int getQuestionCount(WordQuiz quiz) {
		return quiz.questionCount;
	}//end getQuestionCount(WordQuiz)

	public static boolean isRunning(WordQuiz quiz) {
		return quiz.running;
	}//end isRunning(WordQuiz)

	public static boolean isAnswerSubmitted(WordQuiz quiz) {
		return quiz.answerSubmitted;
	}//end isAnswerSubmitted(WordQuiz)

	public static int incrementWrong(WordQuiz quiz) {
		return ++quiz.wrongCount;
	}//end incrementWrong(WordQuiz)

	public static void showAnswerResult(WordQuiz quiz,boolean result,String answer) {
		quiz.showAnswer(result,answer);
	}//end showAnswerResult(WordQuiz,boolean,String)

	public static Image[] getResultIcons(WordQuiz quiz) {
		return quiz.resultIcons;
	}//end getResultIcons(WordQuiz)

	public static Command getDictionaryCommand(WordQuiz quiz) {
		return quiz.dictionaryCommand;
	}//end getDictionaryCommand(WordQuiz)

	public static boolean isUnlockedOnce(WordQuiz quiz) {
		return quiz.unlockedOnce;
	}//end isUnlockedOnce(WordQuiz)

	public static int getCorrectCount(WordQuiz quiz) {
		return quiz.correctCount;
	}//end getCorrectCount(WordQuiz)

	public static int getWrongCount(WordQuiz quiz) {
		return quiz.wrongCount;
	}//end getWrongCount(WordQuiz)

	public static void launchMakingWord(WordQuiz quiz) {
		quiz.startMakingWordTest();
	}//end launchMakingWord(WordQuiz)

	public static void showAlertFor(WordQuiz quiz,String title,String msg,AlertType type) {
		quiz.showAlert(title,msg,type);
	}//end showAlertFor(WordQuiz,String,String,AlertType)

	public static void launchWordMemory(WordQuiz quiz) {
		quiz.startWordMemoryTimer();
	}//end launchWordMemory(WordQuiz)

	/**
	 * Read by the timer thread for both its loop condition and its final check.
	 */
	public static int getElapsedSeconds(WordQuiz quiz) {
		return quiz.elapsedSeconds;
	}//end getElapsedSeconds(WordQuiz)

	public static int incrementElapsed(WordQuiz quiz) {
		return ++quiz.elapsedSeconds;
	}//end incrementElapsed(WordQuiz)

	/**
	 * Called from the timer thread once the viewing time has run out.
	 */
	public static void launchMindTest(WordQuiz quiz) {
		quiz.showMindTest();
	}

	/**
	 * Runs scoring on the listener's thread and then shows the score.
	 */
	public static void scoreMindTestInput(WordQuiz quiz,String text) {
		quiz.scoreMindTest(text);
	}//end scoreMindTestInput(WordQuiz,String)

	
}
