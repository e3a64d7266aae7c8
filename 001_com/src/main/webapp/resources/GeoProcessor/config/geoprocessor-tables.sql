-- The task and task log tables of the geoprocessing modeling service (TaskManipulate,
-- LogManipulate), in the database of database.url; the Quartz tables come with Quartz.
CREATE TABLE TASK (ID VARCHAR(64) PRIMARY KEY, JOB_ID VARCHAR(64), CREATE_TIME TIMESTAMP, STATUS INTEGER);
CREATE TABLE TASK_LOG (TASK_ID VARCHAR(64), LOG_TIME TIMESTAMP, MESSAGE VARCHAR(4000));
