/*
 * Rebuilds the EditText's text after each change by walking the mask and taking, for each
 * placeholder, the next input character that fits it, while skipping characters that do not.
 * Literal mask characters are written only once a later placeholder is filled. The editing flag
 * stops the rewrite made inside afterTextChanged from starting a second pass.
 */
package mask;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Input mask on an EditText: in the mask '9' takes a digit, 'A' a letter, '_' a letter or digit;
 * any other character is written as is. Installed through Companion.install; the listener hears
 * every change with the unmasked and the masked text.
 */
public class MaskWatcher implements TextWatcher {

    public interface Listener {
        void onValueChanged(boolean isComplete, String unmaskedText, String maskedText);
    }

    /**
     * The constructor is private, so install is the only way to create a watcher. A null mask
     * becomes "", which leaves the text as typed and reports it as complete.
     */
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        public MaskWatcher install(EditText editText, String mask, Listener listener) {
            MaskWatcher watcher = new MaskWatcher(editText, mask == null ? "" : mask, listener);
            editText.addTextChangedListener(watcher);
            return watcher;
        }
    }

    private final EditText editText;
    private final String mask;
    private final Listener listener;
    private boolean editing;

    private MaskWatcher(EditText editText, String mask, Listener listener) {
        this.editText = editText;
        this.mask = mask;
        this.listener = listener;
    }

    /** The mask with '9' shown as '0', as a hint of the expected input. */
    public String getHint() {
        return mask.replace('9', '0');
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (editing) return;
        StringBuilder unmasked = new StringBuilder();
        StringBuilder masked = new StringBuilder();
        String input = s.toString();
        // Literals are held back until the next placeholder is filled, so trailing literals never
        // appear. For example, mask "99/99" with input "12" gives "12", not "12/".
        StringBuilder literals = new StringBuilder();
        int in = 0;
        boolean complete = true;
        for (int i = 0; i < mask.length(); i++) {
            char m = mask.charAt(i);
            if (m != '9' && m != 'A' && m != '_') {
                literals.append(m);
                continue;
            }
            Character taken = null;
            // Input characters that do not fit are dropped. For example, mask "99" with input
            // "1a2" takes '1', skips 'a' and takes '2', giving "12".
            while (in < input.length() && taken == null) {
                char c = input.charAt(in++);
                if ((m == '9' && Character.isDigit(c)) || (m == 'A' && Character.isLetter(c))
                        || (m == '_' && Character.isLetterOrDigit(c))) {
                    taken = c;
                }
            }
            // Running out of input ends the walk. complete stays true only if every placeholder
            // was filled.
            if (taken == null) {
                complete = false;
                break;
            }
            unmasked.append(taken);
            masked.append(literals).append(taken);
            literals.setLength(0);
        }
        // The text is written back only when it differs from the result, and editing is set around
        // the replace because replace fires afterTextChanged again.
        if (mask.length() > 0 && !masked.toString().equals(input)) {
            editing = true;
            s.replace(0, s.length(), masked);
            editing = false;
        }
        // By this point s already holds the masked text, so both the rewritten and the untouched
        // cases report what is on screen.
        if (listener != null) listener.onValueChanged(complete, unmasked.toString(), s.toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
