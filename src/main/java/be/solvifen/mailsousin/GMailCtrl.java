/*
 * Sends mail through GMailSender using the settings collected in m_initdata. MailSousinEngine
 * shows a non-cancellable progress dialog, waits 500 ms on the activity's handler and sends on a
 * worker thread. It then posts the result string back to the handler, where the busy flag is
 * cleared, the dialog is closed and MailSousinEngineAfter turns the result into a message and an
 * optional activity result. SendMailByNewThread sends on a worker thread with no dialog and
 * discards the outcome. Fill m_initdata before either call, since the worker threads read it when
 * they run.
 */
package be.solvifen.mailsousin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import be.solvifen.mailsousin.base.Runnable2;
import be.solvifen.mailsousin.base.jbase;
import be.solvifen.mailsousin.dialog.Dismiss2;
import be.solvifen.mailsousin.dialog.JAlertDialog2;

public class GMailCtrl {

    /**
     * Owning activity; supplies m_handler, the m_mail_sousin_exeing busy flag, m_broadTest and
     * setResult/finish.
     */
    MainActivity pappPointa = null;

    /**
     * Static so the handler-posted runnable can reach them; each MailSousinEngine call replaces
     * both.
     */
    static ProgressDialog m_waitProgress;
    static GMailSender m_senderMail;
    private GMailSender m_SecretMail = null;

    public GMailCtrl(MainActivity papp) {

        pappPointa = papp;
    }

    /**
     * Send parameters; the address, host and port setters ignore null, so those fields are never
     * null and default to empty strings.
     */
    public static class JInitStruct {
        public String m_mlSubject = "";
        public String m_mlBodytext = "";
        public String m_mlSousinsyaG = "";
        public String m_mlID = "";
        public String m_mlPass = "";
        public String m_mlTempFile = "";
        private String m_mlToAtesaki = "";
        private String m_mlCCAtesaki = "";
        private String m_mlBCCAtesaki = "";
        /**
         * When set, MailSousinEngineAfter adds a success extra to it and passes it to setResult.
         */
        Intent m_ResultIntent = null;


        private String m_mlHost = "";
        private String m_mlPort = "";

        public String GetHost() {
            return m_mlHost;
        }

        public String GetPort() {
            return m_mlPort;
        }

        public String GetToAtesaki() {
            return m_mlToAtesaki;
        }

        public String GetCCAtesaki() {
            return m_mlCCAtesaki;
        }
        public String GetBCCAtesaki() {
            return m_mlBCCAtesaki;
        }


        public void SetHost(String host) {
            if (host != null) {
                m_mlHost = host;
            }
        }
        public void SetPort(String port) {
            if (port != null) {
                m_mlPort = port;
            }
        }
        public void SetToAtesaki(String to) {
            if (to != null) {
                m_mlToAtesaki = to;
            }
        }

        public void SetCCAtesaki(String cc) {
            if (cc != null) {

                m_mlCCAtesaki = cc;
            }
        }
        public void SetBCCAtesaki(String bcc) {
            if (bcc != null) {
                m_mlBCCAtesaki = bcc;
            }
        }
    }

    public JInitStruct m_initdata = new JInitStruct();


    // メール送信エンジン
    public void MailSousinEngine() {

        // The flag is true from just before the 500 ms delay until the result runnable runs, so a
        // second call in that window returns here without creating a sender or a dialog.
        if (pappPointa.m_mail_sousin_exeing) {
            return;
        }

        m_senderMail = new GMailSender(m_initdata.GetHost(), m_initdata.GetPort());

        // ウエイト送信中
        // プログレス DIALOG
        m_waitProgress = new ProgressDialog(pappPointa);
        m_waitProgress.setTitle("Mail送信中");
        String msg = "お待ちください";
        m_waitProgress.setMessage(msg);
        m_waitProgress.setCancelable(false);
        m_waitProgress.show();

        if (pappPointa.m_mail_sousin_exeing == false) {
            pappPointa.m_mail_sousin_exeing = true;
            pappPointa.m_handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            // 送信者情報初期化
                            m_senderMail.user = m_initdata.m_mlID;
                            m_senderMail.password = m_initdata.m_mlPass;
                            m_senderMail.SetMailHost(m_initdata.GetHost());
                            m_senderMail.SetMailPort(m_initdata.GetPort());
                            String resOver = "";

                            try {
                                // With no network, no send is tried; the notice becomes the result
                                // and is shown as an error, because it is not "success".
                                if (jbase.netWorkCheck(pappPointa) == false) {
                                    resOver = "インターネットにつながっておりません";

                                } else {
                                    // 送信
                                    resOver = m_senderMail.sendMail(m_initdata.m_mlSubject,
                                            m_initdata.m_mlSousinsyaG,
                                            m_initdata.GetToAtesaki(),
                                            m_initdata.GetCCAtesaki(),
                                            m_initdata.GetBCCAtesaki(),
                                            m_initdata.m_mlTempFile,
                                            m_initdata.m_mlBodytext);
                                }
                            } catch (Exception e) {
                                // The exception text becomes the result, so failures are reported
                                // through the same dialog instead of escaping the thread.
                                resOver = e.toString();
                            }

                            // 子スレッド側から画面の変更処理を行う場合はHandlerクラスを使う
                            final String mmm = resOver;

                            // Dialog and activity work must run on the handler's thread, so the
                            // result is handed over there, and the busy flag is cleared before
                            // anything else.
                            pappPointa.m_handler.post(new Runnable2(mmm) {
                                public void run() {

                                    pappPointa.m_mail_sousin_exeing = false;

                                    try {
                                        m_waitProgress.dismiss();
                                    } catch (Throwable e2) {
                                    }

                                    // 送信後処理
                                    MailSousinEngineAfter((String) m_HolderObject);

                                }
                            });
                        }
                    }).start();


                }
            }, 500);



        }
    }

    // メールエンジン後処理
    public void MailSousinEngineAfter(final String mmm) {

        // メール送信　終了　確認
        String mmm2 = mmm;

        // Only the exact string "success" counts as sent; anything else is treated as error text.
        if (mmm2.compareTo("success") == 0) {
            mmm2 = "メール送信を終了しました";
            if (m_initdata.m_ResultIntent != null) {
                Bundle option = m_initdata.m_ResultIntent.getExtras();
                // The existing extras are kept as the base, a "success" entry is added, and the
                // intent is returned with RESULT_OK.
                option.putString("success", "success");
                m_initdata.m_ResultIntent.putExtras(option);
                pappPointa.setResult(Activity.RESULT_OK, m_initdata.m_ResultIntent);
            }
        } else {
            // Known server replies are matched by substring and replaced with Japanese
            // explanations.
            if (mmm2.indexOf("Username and Password not accepted") != -1) {
                mmm2 = "アカウントかパスワードが違います";
            }  else if (mmm2.indexOf("534-5.7.14") != -1) {
                mmm2 = "goolgeアカウント設定で、\r\n『安全性の低いアプリの許可』が\r\n有効になっていない可能性があります";
            }  else {
                try {
                    // Other texts are cut to 256 characters. For a shorter text, substring throws
                    // and the catch leaves it whole, so a 100-character message shows intact and a
                    // 300-character one loses its last 44.
                    mmm2 = mmm2.substring(0,256);
                } catch (Throwable e) {
                }
            }

        }
        JAlertDialog2.showHaiDismiss(pappPointa, "メール送信確認",
                mmm2, new Dismiss2() {
                    @Override
                    public void DissmasFunction(Bundle mOption, boolean bDismissType) {
                        // After the user dismisses the dialog, the activity is finished unless the
                        // current view's toString contains Br_Base_HelloView.
                        boolean res = pappPointa.m_broadTest.GetCurrentView().toString().indexOf("Br_Base_HelloView") == -1;
                        if (res == true) {
                            pappPointa.finish();
                        }

                    }
                });
    }



    // メール送信強制　新スレッド起動版
    public void SendMailByNewThread() {

        // Uses its own sender field, so it touches neither the shared m_senderMail nor the busy
        // flag; no dialog is shown, and the return value and any exception are dropped, so the
        // caller gets no report.
        m_SecretMail = new GMailSender(m_initdata.GetHost(), m_initdata.GetPort());

        new Thread(new Runnable() {
            @Override
            public void run() {
                // 送信者情報初期化
                m_SecretMail.user = m_initdata.m_mlID;
                m_SecretMail.password = m_initdata.m_mlPass;
                m_SecretMail.SetMailHost(m_initdata.GetHost());
                m_SecretMail.SetMailPort(m_initdata.GetPort());

                try {
                    // With no network, the thread ends without trying to send.
                    if (jbase.netWorkCheck(pappPointa) == false) {
                    } else {
                        // 送信
                        m_SecretMail.sendMail(m_initdata.m_mlSubject,
                                m_initdata.m_mlSousinsyaG,
                                m_initdata.GetToAtesaki(),
                                m_initdata.GetCCAtesaki(),
                                m_initdata.GetBCCAtesaki(),
                                m_initdata.m_mlTempFile,
                                m_initdata.m_mlBodytext);
                    }
                } catch (Exception e) {
                }
            }
        }).start();
    }
    }
