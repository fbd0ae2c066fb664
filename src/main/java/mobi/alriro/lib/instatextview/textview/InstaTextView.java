package mobi.alriro.lib.instatextview.textview;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import java.util.List;

import mobi.alriro.foodcamera.R;
import mobi.alriro.lib.instatextview.text.TextDrawer;

/**
 * A text editor laid over the screen: an EditText and a finish button. A finished new text goes
 * to the sticker canvas of {@link #getShowTextView()} as a label centred on it; a finished edit
 * changes the edited TextDrawer in place; empty text changes nothing. Finishing or cancelling
 * (back key) shows the sticker canvas again and calls {@link FinishEditTextCall#findshEditing()}.
 */
public class InstaTextView extends FrameLayout {

    private static List<Typeface> tfList;

    private final EditText editText;
    private final ShowTextView showTextView = new ShowTextView();
    private FinishEditTextCall finishEditTextCall;
    private OnFinishListener onFinishListener;
    private boolean addWhiteDot;
    private String defaultTextName = "";
    private TextDrawer editingDrawer;
    private boolean editing;

    /** The typefaces the editor offers; new text takes the first. */
    public static void setTfList(List<Typeface> list) {
        tfList = list;
    }

    public InstaTextView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_insta_text_view, this, true);
        editText = (EditText) findViewById(R.id.insta_text_edit);
        editText.setTypeface(firstTypeface());
        findViewById(R.id.insta_text_finish).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finishText();
            }
        });
    }

    private static Typeface firstTypeface() {
        return tfList != null && !tfList.isEmpty() ? tfList.get(0) : Typeface.DEFAULT;
    }

    public void setFinishEditTextCall(FinishEditTextCall finishEditTextCall) {
        this.finishEditTextCall = finishEditTextCall;
    }

    public void setOnFinishListener(OnFinishListener onFinishListener) {
        this.onFinishListener = onFinishListener;
    }

    /** Whether new labels get a white dot before the text. */
    public void setAddWhiteDot(boolean addWhiteDot) {
        this.addWhiteDot = addWhiteDot;
    }

    /** The text a new label starts with. */
    public void setDefaultTextName(String defaultTextName) {
        this.defaultTextName = defaultTextName;
    }

    public ShowTextView getShowTextView() {
        return showTextView;
    }

    /** Opens the editor on a new text. */
    public void addText() {
        editingDrawer = null;
        open(defaultTextName);
    }

    /** Opens the editor on this text; finishing changes it in place. */
    public void editText(TextDrawer textDrawer) {
        editingDrawer = textDrawer;
        open(textDrawer.getText());
    }

    private void open(String text) {
        editing = true;
        editText.setText(text);
        editText.setSelection(text.length());
        editText.requestFocus();
        if (finishEditTextCall != null) {
            finishEditTextCall.startEditing();
        }
        post(new Runnable() {
            @Override
            public void run() {
                inputMethodManager().showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    private void finishText() {
        String text = editText.getText().toString().trim();
        if (!text.isEmpty()) {
            if (editingDrawer == null) {
                TextDrawer textDrawer = new TextDrawer(getContext(), text, firstTypeface());
                textDrawer.setAddWhiteDot(addWhiteDot);
                showTextView.addText(textDrawer);
                if (onFinishListener != null) {
                    onFinishListener.onFinish(textDrawer, true);
                }
            } else {
                editingDrawer.setText(text);
                if (onFinishListener != null) {
                    onFinishListener.onFinish(editingDrawer, false);
                }
            }
        }
        close();
    }

    private void close() {
        editing = false;
        inputMethodManager().hideSoftInputFromWindow(editText.getWindowToken(), 0);
        showTextView.showCanvas();
        if (finishEditTextCall != null) {
            finishEditTextCall.findshEditing();
        }
    }

    private InputMethodManager inputMethodManager() {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /** Cancels an open editor; true when there was one. */
    public boolean backKey() {
        if (!editing) {
            return false;
        }
        close();
        return true;
    }

    /** Closes the keyboard and lets go of the canvas and the listeners. */
    public void dispose() {
        editing = false;
        inputMethodManager().hideSoftInputFromWindow(editText.getWindowToken(), 0);
        showTextView.setStickerCanvasView(null);
        finishEditTextCall = null;
        onFinishListener = null;
    }

    public interface FinishEditTextCall {
        void startEditing();

        void findshEditing();
    }

    public interface OnFinishListener {
        /** A text was finished: a new one (added) or an edited one. */
        void onFinish(TextDrawer textDrawer, boolean added);
    }
}
