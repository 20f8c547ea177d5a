package effect;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the added effects over the source bitmap in order and returns the result; the source is
 * left unchanged.
 */
public class EffectBuilder {
    public interface Effect {
        Bitmap apply(Bitmap source);
    }

    private final Context context;
    private final List<Effect> effects = new ArrayList<>();
    private Bitmap source;

    public EffectBuilder(Context context) {
        this.context = context;
    }

    public void addEffect(Effect effect) {
        effects.add(effect);
    }

    public void setSource(Bitmap source) {
        this.source = source;
    }

    public Bitmap build() {
        Bitmap result = source;
        for (Effect effect : effects) {
            if (result != null) {
                result = effect.apply(result);
            }
        }
        return result;
    }
}
