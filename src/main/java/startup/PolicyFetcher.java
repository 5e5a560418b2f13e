/*
 * One class used for two Rx steps over the same value. As a Function, it ignores the tick and
 * downloads text from value. As a Consumer, it saves the received text under value as the version.
 * Which role applies depends on where the instance sits in the stream.
 */
package startup;

import co.jalvanor.ncleaner.main.NCleanerApplication;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

/**
 * The two steps of the policy download: kind 0 maps the timer tick to the text at the URL given,
 * kind 1 saves the downloaded text as the policy of the version given.
 */
public final class PolicyFetcher implements Function<Long, String>, Consumer<String> {
    private final String value;

    /** kind 0: value is the policy URL; kind 1: value is the policy version. */
    public PolicyFetcher(String value, int kind) {
        this.value = value;
    }

    @Override
    public String apply(Long tick) throws Exception {
        return NCleanerApplication.downloadText(value, 100L);
    }

    @Override
    public void accept(String json) {
        NCleanerApplication.savePolicy(value, json);
    }
}
