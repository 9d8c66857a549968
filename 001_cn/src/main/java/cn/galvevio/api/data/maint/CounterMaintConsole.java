/*
 * Command-line entry point: it parses positional arguments, starts the services, then runs
 * threadCount consumer threads, each building its own CounterMaint from the same arguments. Unless
 * a positive userId is given, a separate reader thread feeds uids from a file through the shared
 * CounterMaintSession queue and finishes with one end value per consumer. ServiceContainer.init
 * must succeed before any provider class is loaded, because providers copy its services when first
 * loaded.
 */
package cn.galvevio.api.data.maint;

import cn.galvevio.api.data.utils.ConsoleLogger;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class CounterMaintConsole {

    private static ConsoleLogger logger = new ConsoleLogger();

    private static int startLine = 0;
    private static int threadCount = 25;

    public static void main(String[] args) {

        final CounterMaintArgs maintArgs = CounterMaintConsole.processArgs(args);
        if (maintArgs == null) {
            return;
        }

        boolean isOK = ServiceContainer.init();
        if (!isOK) {
            logger.error("init service container failed");
            return;
        }

        // With a userId no reader thread starts, and each consumer checks that one user by itself.
        if (maintArgs.userId <= 0) {
            CounterMaintConsole.runPushFileDataThread();
        }

        for (int i = 0; i < threadCount; i++) {
            new Thread("consumer-" + i) {
                @Override
                public void run() {
                    CounterMaint maint = new CounterMaint(maintArgs);
                    maint.run();
                }
            }.start();
        }
        logger.info("start running counter maint console, thread:" + threadCount);

    }

    /**
     * Needs at least action, bizId, source and target, which are lower-cased. Optional fifth,
     * sixth and seventh arguments set startLine, userId and threadCount; a non-numeric optional
     * value throws NumberFormatException out of main. sleepTime stays at 0.
     */
    private static CounterMaintArgs processArgs(String[] args) {
        CounterMaintArgs maintArgs = new CounterMaintArgs();
        if (args == null || args.length < 4) {
            logger.error("invalid args");
            return null;
        }
        maintArgs.action = args[0].toLowerCase();
        maintArgs.bizId = args[1].toLowerCase();
        maintArgs.source = args[2].toLowerCase();
        maintArgs.target = args[3].toLowerCase();

        if (args.length > 4) {
            CounterMaintConsole.startLine = Integer.parseInt(args[4]);
        }

        if (args.length > 5) {
            maintArgs.userId = Long.parseLong(args[5]);
        }

        if (args.length > 6) {
            CounterMaintConsole.threadCount = Integer.parseInt(args[6]);
        }

        return maintArgs;
    }

    private static void runPushFileDataThread() {
        new Thread("read-file") {
            @Override
            public void run() {
                try {
                    CounterMaintConsole.pushFileDataToQueue();
                } catch (Exception e) {
                    logger.error(e);
                }
            }
        }.start();
    }

    /**
     * Lines are counted from 1, and lines before startLine are skipped, e.g. startLine 5 skips
     * lines 1 to 4. Unparsable lines are logged and skipped. At the end one end value (10) per
     * consumer thread goes on the queue, so every consumer finishes.
     */
    private static void pushFileDataToQueue() throws Exception {

        BufferedReader reader = null;
        try {
            // Reads uids.txt from the working directory, one decimal uid per line; if the file
            // cannot be opened, the method returns without queuing anything.
            FileInputStream fis = new FileInputStream("uids.txt");
            reader = new BufferedReader(new InputStreamReader(fis));
        } catch (Exception e) {
            logger.error(e);
        }
        if (reader == null) {
            return;
        }
        String line;
        int count = 0;

        while ((line = reader.readLine()) != null) {
            try {
                long uid = 0;
                count++;
                if (count % 1000 == 0) {
                    logger.info("time:" + System.currentTimeMillis() + " count:" + count + ", uid:" + uid);
                }
                if (count < CounterMaintConsole.startLine) {
                    continue;
                }
                uid = Long.parseLong(line);
                // put blocks while the queue already holds 10000 ids, so the reader waits for the
                // consumers to catch up.
                CounterMaintSession.put(uid);
            } catch (Exception e) {
                logger.error(e);
            }
        }
        reader.close();
        for (int i = 0; i < CounterMaintConsole.threadCount; i++) {
            CounterMaintSession.put(10);
        }
    }

}
