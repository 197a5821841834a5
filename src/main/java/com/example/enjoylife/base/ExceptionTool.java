/*
 * Installs itself as the process-wide uncaught exception handler. On a crash it gathers the stack
 * trace of the throwable and its causes, shows a toast, and writes the trace to a log file and to
 * logcat. It then waits briefly and kills the process. init must be called with a context before
 * any crash, because the toast uses that context; the previous default handler is kept and used
 * only when handling reports failure, which happens for a null throwable.
 */
package com.example.enjoylife.base;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import com.example.enjoylife.util.BaseUtil;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionTool implements Thread.UncaughtExceptionHandler{
    /**
     * Built from Constant.SDCARD_DIR, so loading this class also triggers Constant's static
     * initialization.
     */
    private static File logFile = new File(Constant.SDCARD_DIR, "/EnjoyLift/Err.log");

    private Context mContext;
    //默认的异常处理器类
    private Thread.UncaughtExceptionHandler mDefaultException;
    //创建一个异常处理器的实例
    private static ExceptionTool mInstance;

    /**
     * Created lazily on the first call; later calls return the same instance.
     */
    public static ExceptionTool getInstance(){
        if (mInstance==null){
            mInstance = new ExceptionTool();
        }
        return mInstance;
    }

    /**
     * 初始化异常处理器
     *
     * @param ctx
     */
    public void init(Context ctx) {
        mContext = ctx;
        //获取系统默认的UncaughtException处理器
        mDefaultException = Thread.getDefaultUncaughtExceptionHandler();
        // 将当前实例设为系统默认的异常处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * @param ex
     * @return true:如果处理了该异常信息;否则返回false.
     */
    private boolean handlerException(Throwable ex) {
        if (ex == null) {
            return false;
        }
        final StringWriter sw = new StringWriter();
        final PrintWriter pw = new PrintWriter(sw);
        //设置错误信息到StringWriter
        ex.printStackTrace(pw);
        //遍历异常原因
        for (Throwable e = ex.getCause(); e != null; e = e.getCause()) {
            e.printStackTrace(pw);
        }
        pw.close();
        final String msg = sw.toString();

        // A Toast needs a thread with a Looper, and the crashing thread may be the main thread
        // stuck in this handler. So a new thread prepares its own Looper and loops, which keeps it
        // alive until the process is killed.
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                Toast.makeText(mContext, "抱歉，出错了,请重新进入", Toast.LENGTH_LONG).show();
                BaseUtil.stringToLogFile("全局异常-->" + msg + "\n", logFile);
                BaseUtil.loge("全局异常-->" + msg);
                Looper.loop();
            }
        }.start();
        return true;
    }
    /**
     * 异常时调用
     * @param thread
     * @param ex
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (handlerException(ex) == false && mDefaultException != null) {
            mDefaultException.uncaughtException(thread, ex);
        } else {
            try {
                // The pause gives the toast thread time to show the message and write the log
                // before the process is ended below.
                Thread.sleep(3000); // 留下3秒的时间吐丝等
            } catch (InterruptedException e) {
                BaseUtil.stringToLogFile("异常uncaughtException-->" + e.getMessage() + "\n", logFile);
                BaseUtil.loge("uncaughtException: " + e.getMessage());
            } catch (Exception e) {
                BaseUtil.stringToLogFile("异常Exception-->" + e.getMessage() + "\n", logFile);
                BaseUtil.loge("Exception: " + e.getMessage());
            }
            // The process is ended directly here rather than passing the throwable on to the
            // previous handler.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }

    }
}
