package com.garrotor.advert.internal.video;

import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * Job 5 of the web-pages issue: the HTML5 video hook runs without error where the platform's
 * hidden video classes are absent, and then does nothing.
 */
public class HtmlVideoHookJobsTest {

    @Test
    public void attachAndCancelDoNothingWithoutTheHiddenClasses() {
        HtmlVideoHook hook = HtmlVideoHook.getInstance();

        hook.attach();
        hook.cancelTimer();

        assertSame(hook, HtmlVideoHook.getInstance());
    }
}
