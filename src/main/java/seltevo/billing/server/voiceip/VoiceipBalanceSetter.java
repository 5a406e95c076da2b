/*
 * Runs the module's BalanceSetter as a task for the month of a given calendar and mails the
 * elapsed time when an email is set. getDescription and executeTask set up a new BalanceSetter in
 * the same way, with day 2 of dt as executing time and parameters "mid=<mid>", and only
 * executeTask starts it.
 */
package seltevo.billing.server.voiceip;

import seltevo.billing.common.TimeUtils;
import seltevo.billing.server.task.bean.RunTask;
import seltevo.billing.server.util.MailMsg;

import java.util.Calendar;

import ru.seltevo.bgbilling.server.util.Setup;

public class VoiceipBalanceSetter extends RunTask {
    private int mid = -1;
    private Calendar dt;
    private String email;

    public VoiceipBalanceSetter(int mid, Calendar dt, String email) {
        this.mid = mid;
        this.dt = dt;
        this.email = email;
    }

    public String getDescription() {
        // dt is the caller's calendar, so this sets day 2 on it. The
        // description is built by a throwaway BalanceSetter initialised from the global Setup.
        dt.set(Calendar.DAY_OF_MONTH, 2);
        BalanceSetter calculator = new BalanceSetter();
        calculator.setExecutingTime(dt);
        calculator.initTask(Setup.getSetup(), 0, "mid=" + mid);
        return calculator.getDescription();
    }

    /**
     * The timing covers only the BalanceSetter run; the difference is divided into whole seconds,
     * so 125400 ms is reported as 125.
     */
    public void executeTask() {
        try {
            long start = System.currentTimeMillis();
            dt.set(Calendar.DAY_OF_MONTH, 2);
            BalanceSetter calculator = new BalanceSetter();
            calculator.setExecutingTime(dt);
            // This uses the task's own setup, while getDescription uses the global Setup.
            calculator.initTask(setup, 0, "mid=" + mid);
            calculator.startTask();
            long end = System.currentTimeMillis();
            // No mail is sent when email is null.
            if (this.email != null) {

                StringBuffer report = new StringBuffer("Установка баланса VoiceIp завершена\n");
                report.append("Время: ").append(TimeUtils.formatDeltaTime((end - start) / 1000L));
                MailMsg msg = new MailMsg(setup);
                msg.sendMessage(this.email, "Установка баланса VoiceIp завершена", report.toString());
            }
        } catch (Exception ex) {
            // Exceptions are only printed, so a failed run sends no mail.
            ex.printStackTrace();
        }
    }
}
