/*
 * Turns a TextView's edits into an Observable that starts with the current text and then emits
 * once for each change.
 */
package app.view.rx;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import io.reactivex.rxjava3.core.Observable;

public final class TextViewObservables {

    private TextViewObservables() {
    }

    /** The view's text now and after each change; the watcher goes when the subscriber does. */
    public static Observable<CharSequence> textChanges(TextView view) {
        return Observable.create(emitter -> {
            TextWatcher watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Only this callback emits, so each edit yields one value: the text object the
                    // view passes in.
                    emitter.onNext(s);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            };
            // Emitted before the watcher is added, so a subscriber always gets a starting value
            // even if the text never changes.
            emitter.onNext(view.getText());
            view.addTextChangedListener(watcher);
            // Disposing the subscription removes the watcher, so the view stops holding the
            // emitter.
            emitter.setCancellable(() -> view.removeTextChangedListener(watcher));
        });
    }
}
