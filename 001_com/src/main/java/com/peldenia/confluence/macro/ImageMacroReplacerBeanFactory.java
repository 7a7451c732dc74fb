/*
 * Supplies Spring with an ImageMacroReplacer chosen by the running Confluence version: the XHTML
 * replacer on version 4 or newer, the wiki-markup one otherwise.
 */
package com.peldenia.confluence.macro;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.FactoryBean;

public class ImageMacroReplacerBeanFactory implements FactoryBean {
    private static final Logger logger = LoggerFactory.getLogger(ImageMacroReplacerBeanFactory.class);

    public ImageMacroReplacerBeanFactory() {
        logger.debug("Initialized.");
    }

    @Override
    public Object getObject() throws Exception {
        // The version is checked when the bean is created, not on each use.
        if (SsMacroUtils.isConfluenceVersion4OrNewer()) {
            logger.debug("Retrieving image macro replacer for Confluence 4.");
            return new XhtmlImageMacroReplacer();
        } else {
            logger.debug("Retrieving image macro replacer for Confluence 3.x.");
            return new WikiImageMacroReplacer();
        }
    }

    @Override
    public Class<ImageMacroReplacer> getObjectType() {
        return ImageMacroReplacer.class;
    }

    @Override
    public boolean isSingleton() {
        return true;
    }
}
