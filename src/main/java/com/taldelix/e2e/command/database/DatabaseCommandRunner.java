/*
 * Runs a SQL script file against an Oracle database described by the instruction's DBConfig. The
 * constructor builds an OracleDataSource from its URL, user and password. execute then checks that
 * the action type is DATABASE, opens a connection and feeds the file to MyBatis ScriptRunner as
 * one transaction, committed only after runScript returns.
 */
package com.taldelix.e2e.command.database;

import com.taldelix.e2e.command.AbstractCommandRunner;
import com.taldelix.e2e.command.ActionType;
import com.taldelix.e2e.parser.DBConfig;
import com.taldelix.e2e.parser.InstructionSet;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.Reader;
import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import oracle.jdbc.pool.OracleDataSource;

import org.apache.ibatis.jdbc.ScriptRunner;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseCommandRunner extends AbstractCommandRunner{
    private static final Logger logger = LoggerFactory.getLogger(DatabaseCommandRunner.class);
    DataSource dataSource;

    public DatabaseCommandRunner(InstructionSet command) {
        super(command);

        prepareDB(command.getDbConfig());
    }


    /**
     * Only when the OracleDataSource constructor itself throws does dataSource stay null. A
     * SQLException from a later setter is printed, and the partly configured source is still
     * assigned.
     */
    private void prepareDB(DBConfig infotrac) {

        OracleDataSource oracleDataSource = null;
        try {
            oracleDataSource = new OracleDataSource();

            oracleDataSource.setURL(infotrac.getUrl());
            oracleDataSource.setPassword(infotrac.getPassword());
            oracleDataSource.setUser(infotrac.getUsername());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (oracleDataSource != null) {
            this.dataSource = oracleDataSource;
        }
    }


    /**
     * The exception is rethrown after printing, so a connection failure reaches execute's caller
     * before any script work starts.
     */
    private Connection getConnection() throws SQLException {
        Connection connection = null;
        try {
            connection = dataSource.getConnection();
        } catch (SQLException e) {
            e.printStackTrace();
            throw e;
        }

        return connection;
    }

    @Override
    public void execute() throws Exception {
        // The instruction's action type is a string compared to the enum constant's name, so it
        // must read exactly DATABASE.
        if (!command.getActionType().equals(ActionType.DATABASE.name()))
            throw new Exception("Invalid Operation");

        logger.info("We are executing db operations");
        Connection con = getConnection();

        try {
            ScriptRunner sr = new ScriptRunner(con);
            // With auto-commit off and sendFullScript on, the whole file goes to the driver in one
            // execute call and nothing is committed until the explicit commit below. stopOnError
            // makes a failing statement throw.
            sr.setAutoCommit(false);
            sr.setSendFullScript(true);
            sr.setStopOnError(true);
            sr.setCharacterSetName("UTF-8");

            try (Reader reader = new BufferedReader( new FileReader(command.getFilename()))) {
                sr.runScript(reader);
            }
            // Reached only when runScript returned without throwing, so a failed script is never
            // committed here.
            con.commit();

        } catch (Exception e) {
            System.err.println("Failed to Execute The error is " + e.getMessage());
            throw e;
        } finally {
            // Runs on success and after the rethrow alike, so the connection is closed on both
            // paths.
            con.close();
        }
        logger.info("db operation finished");
    }


    private void runPLSQL() {
    }
}
