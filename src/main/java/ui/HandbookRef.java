/*
 * A reference to one of the filter dialog's use...Handbook methods, by index: 0 authors, 1 series,
 * 2 only referenced genres, 3 genres, 4 keywords, 5 languages, 6 statuses, 7 rating. Invoking it
 * with a callback calls that method.
 */
package ui;

import io.gitlab.solvelia.project_s.FilterDialogFragment;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * Binds a FilterDialogFragment as its receiver, so one class can stand for any of its handbook
 * methods, chosen by index.
 */
public final class HandbookRef extends FunctionReferenceImpl implements Function1 {
    public final int index;

    public HandbookRef(int arity, Object receiver, Class owner, String name, String signature, int index) {
        // The last argument passes no extra flags to the Kotlin reference base.
        super(arity, receiver, owner, name, signature, 0);
        this.index = index;
    }

    @Override
    public Object invoke(Object callback) {
        // Works only when the bound receiver is a FilterDialogFragment and the argument is a
        // Function1; otherwise the casts throw.
        FilterDialogFragment fragment = (FilterDialogFragment) getBoundReceiver();
        Function1 function = (Function1) callback;
        // Every index outside 0 to 6, negatives included, falls through to the rating handbook.
        switch (index) {
            case 0:
                fragment.useAuthorsHandbook(function);
                break;
            case 1:
                fragment.useSeriesHandbook(function);
                break;
            case 2:
                fragment.useOnlyReferencedGenresHandbook(function);
                break;
            case 3:
                fragment.useGenresHandbook(function);
                break;
            case 4:
                fragment.useKeywordsHandbook(function);
                break;
            case 5:
                fragment.useLanguagesHandbook(function);
                break;
            case 6:
                fragment.useStatusesHandbook(function);
                break;
            default:
                fragment.useRatingHandbook(function);
                break;
        }
        // The Kotlin caller expects Unit from a function reference with no result.
        return Unit.INSTANCE;
    }
}
