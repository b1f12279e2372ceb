/*
 * Creates an empty commons-cli Options set when constructed and logs that the common CLI has
 * started; no options are added to it here.
 */
package com.taldelix.e2e.CommonCliCode;

import com.taldelix.e2e.Application;

import org.apache.commons.cli.Options;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CmnCli {
    private static final Logger logger = LoggerFactory.getLogger(Application.class);
    private Options options;

    public CmnCli() {
        this.options = new Options();

        logger.info("azlog :: start common cli");
    }
}
