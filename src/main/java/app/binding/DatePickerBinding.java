/*
 * Inflates a date picker layout and checks, one id at a time, that every expected child view
 * exists before it builds a binding. inflate walks a nested chain of lookups, and each level is
 * entered only when the lookup before it returned a view. The int id is reassigned before each
 * lookup, so it always holds the view currently being sought. The root and six of the found views
 * (start, end and time layouts with their texts) go to the private constructor; the other views
 * are only checked for presence. Any lookup that returns null ends in a NullPointerException that
 * names the missing resource.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalsanix.anywhereworks.customviews.LatoTextView;

/**
 * Holds typed references to the root and the three layout/text pairs. Instances are created only
 * through inflate, so every field is non-null once an object exists.
 */
public final class DatePickerBinding implements ViewBinding {
    /**
     * The root of the inflated hierarchy, returned by both getRoot and getRootLayout.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * Found under id 2131363067, and is non-null because inflate throws before construction when
     * this view is absent.
     */
    @NonNull
    public final LinearLayout startLayout;

    @NonNull
    public final LatoTextView startText;

    /**
     * Found under id 2131363548, after twelve other lookups in inflate's chain have passed.
     */
    @NonNull
    public final LinearLayout endLayout;

    @NonNull
    public final LatoTextView endText;

    /**
     * Found under id 2131363553, one of the last views located before the included picker is
     * checked.
     */
    @NonNull
    public final LinearLayout timeLayout;

    @NonNull
    public final LatoTextView timeText;

    /**
     * Private, so inflate is the only way in, and every argument has been looked up and found
     * before the object exists.
     */
    private DatePickerBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout startLayout, @NonNull LatoTextView startText, @NonNull LinearLayout endLayout, @NonNull LatoTextView endText, @NonNull LinearLayout timeLayout, @NonNull LatoTextView timeText) {
        this.rootView = rootView;
        this.startLayout = startLayout;
        this.startText = startText;
        this.endLayout = endLayout;
        this.endText = endText;
        this.timeLayout = timeLayout;
        this.timeText = timeText;
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }

    /**
     * Returns the same object as getRoot, typed as LinearLayout so callers need no cast; this
     * relies on the cast made in inflate.
     */
    @NonNull
    public LinearLayout getRootLayout() {
        return rootView;
    }

    @NonNull
    public static DatePickerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent) {
        // attachToRoot is false, so the parent only supplies layout parameters and the caller must
        // add the returned root to a container itself.
        View rootView = inflater.inflate(2131558615, parent, false);

        // Before each lookup, id is set to the resource id about to be sought, so when a check
        // fails it names the first missing view for the throw at the end.
        int id;
        id = 2131361923;
        // Lookups whose result is not stored must still succeed, and a null at any level skips all
        // deeper checks and jumps to the throw.
        if (ViewBindings.findChildViewById(rootView, id) != null) {
            id = 2131362298;
            if (ViewBindings.findChildViewById(rootView, id) != null) {
                id = 2131362404;
                if (ViewBindings.findChildViewById(rootView, id) != null) {
                    id = 2131362407;
                    if (ViewBindings.findChildViewById(rootView, id) != null) {
                        id = 2131362409;
                        if (ViewBindings.findChildViewById(rootView, id) != null) {
                            // The cast comes after the first five checks; if the root is not a
                            // LinearLayout, this throws ClassCastException rather than the
                            // missing-view exception.
                            LinearLayout rootView1 = (LinearLayout) rootView;
                            id = 2131363021;
                            if (ViewBindings.findChildViewById(rootView, id) != null) {
                                id = 2131363067;
                                // findChildViewById is generic, so this assignment fixes the
                                // result type; a view of another class under this id would fail
                                // here with ClassCastException.
                                LinearLayout startLayout = ViewBindings.findChildViewById(rootView, id);
                                if (startLayout != null) {
                                    id = 2131363068;
                                    LatoTextView startText = ViewBindings.findChildViewById(rootView, id);
                                    if (startText != null) {
                                        id = 2131363197;
                                        if (ViewBindings.findChildViewById(rootView, id) != null) {
                                            id = 2131363203;
                                            if (ViewBindings.findChildViewById(rootView, id) != null) {
                                                id = 2131363219;
                                                if (ViewBindings.findChildViewById(rootView, id) != null) {
                                                    id = 2131363220;
                                                    if (ViewBindings.findChildViewById(rootView, id) != null) {
                                                        id = 2131363223;
                                                        if (ViewBindings.findChildViewById(rootView, id) != null) {
                                                            id = 2131363365;
                                                            if (ViewBindings.findChildViewById(rootView, id) != null) {
                                                                id = 2131363548;
                                                                // The end layout is kept only if all fourteen checks
                                                                // above it passed, so reaching this line implies
                                                                // those views exist.
                                                                LinearLayout endLayout = ViewBindings.findChildViewById(rootView, id);
                                                                if (endLayout != null) {
                                                                    id = 2131363549;
                                                                    LatoTextView endText = ViewBindings.findChildViewById(rootView, id);
                                                                    if (endText != null) {
                                                                        id = 2131363550;
                                                                        if (ViewBindings.findChildViewById(rootView, id) != null) {
                                                                            id = 2131363551;
                                                                            if (ViewBindings.findChildViewById(rootView, id) != null) {
                                                                                id = 2131363552;
                                                                                if (ViewBindings.findChildViewById(rootView, id) != null) {
                                                                                    id = 2131363553;
                                                                                    // The time layout and time text, looked up next, are
                                                                                    // the last two views kept for the binding.
                                                                                    LinearLayout timeLayout = ViewBindings.findChildViewById(rootView, id);
                                                                                    if (timeLayout != null) {
                                                                                        id = 2131363554;
                                                                                        LatoTextView timeText = ViewBindings.findChildViewById(rootView, id);
                                                                                        if (timeText != null) {
                                                                                            id = 2131363560;
                                                                                            // The included picker is fetched as a plain View,
                                                                                            // since it is only handed on to another binding's
                                                                                            // bind call.
                                                                                            View picker = ViewBindings.findChildViewById(rootView, id);
                                                                                            if (picker != null) {
                                                                                                // only checks the included layout, the binding itself is not kept
                                                                                                DateTimePickerBinding.bind(picker);
                                                                                                id = 2131363561;
                                                                                                if (ViewBindings.findChildViewById(rootView, id) != null) {
                                                                                                    id = 2131363562;
                                                                                                    if (ViewBindings.findChildViewById(rootView, id) != null) {
                                                                                                        id = 2131363582;
                                                                                                        if (ViewBindings.findChildViewById(rootView, id) != null) {
                                                                                                            id = 2131363583;
                                                                                                            if (ViewBindings.findChildViewById(rootView, id) != null) {
                                                                                                                id = 2131363584;
                                                                                                                if (ViewBindings.findChildViewById(rootView, id) != null) {
                                                                                                                    // Reached only when every lookup in the chain
                                                                                                                    // succeeds; the checked-only views are not stored
                                                                                                                    // anywhere.
                                                                                                                    return new DatePickerBinding(rootView1, startLayout, startText, endLayout, endText, timeLayout, timeText);
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Example: if the lookup at id 2131363548 returns null, id still holds that value, and the
        // message carries its resource name. The exception type is the same whichever view is
        // missing.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
