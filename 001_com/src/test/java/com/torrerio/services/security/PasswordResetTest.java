package com.torrerio.services.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The PasswordReset command line on a security database whose built-in administrator (the user
 * of the SYSTEM role) is to be removed, so that the server asks for a new one at its next start.
 */
public class PasswordResetTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void removesTheSystemUserAndKeepsTheOthers() throws Exception {
        String url = "jdbc:sqlite:" + new File(folder.getRoot(), "iserver-security.db").getAbsolutePath();
        try (Connection connection = DriverManager.getConnection(url); Statement statement = connection.createStatement()) {
            // The tables and view of the security store that the command reads.
            statement.executeUpdate("create table users('id' integer primary key autoincrement not null, 'username' text not null, 'password' text null)");
            statement.executeUpdate("create table roles('id' integer primary key autoincrement not null, 'rolename' text not null, 'description' text null)");
            statement.executeUpdate("create table user_roles('id' integer primary key autoincrement not null, 'userid' integer not null, 'roleid' integer)");
            statement.executeUpdate("create view usernames_rolenames as select distinct u1.username as username, r1.rolename as rolename "
                    + "from users as u1, roles as r1, user_roles as u_r1 where u1.id = u_r1.userid and u_r1.roleid = r1.id");
            statement.executeUpdate("insert into roles(rolename) values ('SYSTEM'), ('ADMIN')");
            statement.executeUpdate("insert into users(username, password) values ('root', 'x'), ('alice', 'y')");
            statement.executeUpdate("insert into user_roles(userid, roleid) values (1, 1), (2, 2)");
        }

        PasswordReset.main(new String[] {url});

        List<String> users = new ArrayList<String>();
        try (Connection connection = DriverManager.getConnection(url); Statement statement = connection.createStatement();
                ResultSet resultSet = statement.executeQuery("select username from users")) {
            while (resultSet.next()) {
                users.add(resultSet.getString(1));
            }
        }
        assertEquals("[alice]", users.toString());
    }

    /** Started without arguments, the command prints how it is called and ends. */
    @Test
    public void printsTheUsageWithoutArguments() throws Exception {
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            PasswordReset.main(new String[0]);
        } finally {
            System.setOut(console);
        }
        assertTrue(printed.toString("UTF-8"), printed.toString("UTF-8").contains("jdbc:sqlite:*.db username password"));
    }
}
