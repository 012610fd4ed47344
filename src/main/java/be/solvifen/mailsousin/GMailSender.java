/*
 * Sends one SMTP mail per sendMail call through a JavaMail session built in the constructor, with
 * this object as the Authenticator that hands over the public user and password fields when the
 * transport asks. sendMail first reads every comma-separated attachment path into memory. It then
 * builds a MimeMessage with an ISO-2022-JP sender name, body and attachment names, and passes it
 * to Transport.send. Failures are never thrown to the caller: the method returns "success" or an
 * error text ending in a stage marker. The host and port setters write into the Properties the
 * session returns, so their changes apply to later sends.
 */
package be.solvifen.mailsousin;

import be.solvifen.mailsousin.base.jbase;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Properties;

import javax.activation.CommandMap;
import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.MailcapCommandMap;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

/**
 * user and password are read only when the transport asks for authentication, so they must be
 * assigned before the first sendMail.
 */
public class GMailSender extends Authenticator {

    public         String  password;
    public         String  user;
    /**
     * The constructor replaces both defaults with its arguments before any use.
     */
    private        String  mailhost = "smtp.gmail.com";
    private        String  m_strMailPort = "465";
    private        Session session;

    /**
     * mailHostport must not be null, because it is stored in Properties and compared with "465".
     */
    public GMailSender(String mailHostIP, String mailHostport) {

        this.mailhost = mailHostIP;
        this.m_strMailPort = mailHostport;

        Properties props = new Properties();
        props.setProperty("mail.transport.protocol", "smtp");
        props.setProperty("mail.host", mailhost);
        // Turning auth on makes the transport call getPasswordAuthentication on this object.
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.port", m_strMailPort);
        props.put("mail.smtp.socketFactory.port", m_strMailPort);

        // Only port 465 gets an implicit SSL socket; any other port connects with a plain socket
        // and upgrades it with STARTTLS when the server offers it.
        if( m_strMailPort.equals("465")){
            props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
        }
        props.put("mail.smtp.starttls.enable", "true");
        // With fallback off, a socket that cannot be built through the configured factory ends the
        // attempt instead of retrying on a plain socket.
        props.put("mail.smtp.socketFactory.fallback", "false");
        // quitwait false lets the transport close without waiting for the server's reply to QUIT.
        props.setProperty("mail.smtp.quitwait", "false");

        // The session takes host and port from props; SetMailHost and SetMailPort afterwards
        // update the same props.
        session = Session.getInstance(props, this);
    }

    /**
     * A null or empty name is ignored, and the previous host stays in place.
     */
    public void SetMailHost(String mailhost) {
        if( mailhost != null )
            if( !mailhost.equals("")){
                this.mailhost = mailhost;
                session.getProperties().setProperty("mail.host", this.mailhost);
            }
    }

    /**
     * Applies the same 465 rule as the constructor and also removes the SSL factory when leaving
     * 465. For example, 465 then 587 drops the factory, so the plain socket plus STARTTLS path is
     * used.
     */
    public void SetMailPort(String mailport) {
        if( mailport != null )
            if( !mailport.equals("")){
                this.m_strMailPort = mailport;
                Properties props = session.getProperties();
                props.put("mail.smtp.port", m_strMailPort);
                props.put("mail.smtp.socketFactory.port", m_strMailPort);
                if( m_strMailPort.equals("465")){
                    props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
                }
                else {
                    props.remove("mail.smtp.socketFactory.class");
                }
            }
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(user, password);
    }

    /**
     * synchronized, so concurrent calls on one instance send one at a time. recipients, cc and bcc
     * must be non-null, and cc or bcc is skipped when empty. A failure while building the message
     * returns the throwable text plus "_3". A failure inside Transport.send returns it plus
     * "_3_10".
     */
    public synchronized String sendMail(String subject, String sender, String recipients, String cc, String bcc, String filepath, String sendbody){

        DataArrays2 DataArrays;
        // An empty path is treated like null, so a text-only mail is built.
        if( filepath != null && filepath.compareTo("") == 0 ){
            filepath = null;
        }

        ArrayList<DataArrays2> attachFiles = new ArrayList<DataArrays2>();
        if( filepath != null ) {
            try {
                // Paths are split on commas without trimming, so "a.txt, b.txt" looks for a file
                // whose name begins with a space.
                String[] files = filepath.split("\\,");
                for( String file : files ){
                    File currentFile = new File( file );
                    // One missing or zero-length file aborts the whole send before any message
                    // exists. The return value is that path followed by a Japanese message saying
                    // it is missing or empty.
                    if( !currentFile.exists() || (currentFile.length() <= 0)){
                        return file+"が無いかファイルサイズが０です";
                    }

                    DataArrays = new DataArrays2();
                    DataArrays.m_byteArray = jbase.LoadBinarydata( file );
                    DataArrays.m_filename = jbase.FileCutter3( file, 3 );
                    attachFiles.add( DataArrays );
                }
            }

            catch(Throwable e1) {
                return ( e1.toString()+"_1");
            }
        }

        String  linestr = "";
        try{
            MimeMessage message = new MimeMessage(session);
            // The display name is the local part before the first '@'. A sender without '@' uses
            // the whole string, and a null sender ends in the "_3" catch.
            String[] sender_sp = sender.split("@");
            message.setFrom (new InternetAddress( sender, sender_sp[0], "ISO-2022-JP" ));
            message.setSender(new InternetAddress( sender));
            message.setSubject(subject );

            // Only a comma after the first character selects list parsing. A leading comma sits at
            // index 0, so that string goes to the single-address constructor.
            if( recipients.indexOf(',') > 0 ) {
                message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
            }
            else {
                message.setRecipient (Message.RecipientType.TO, new InternetAddress(recipients));
            }
            if( !cc.equals("")) {
                if( cc.indexOf(',') > 0 ) {
                    message.setRecipients(Message.RecipientType.CC, InternetAddress.parse(cc));
                }
                else {
                    message.setRecipient (Message.RecipientType.CC, new InternetAddress(cc));
                }
            }
            if( !bcc.equals("")) {
                if( bcc.indexOf(',') > 0 ) {
                    message.setRecipients(Message.RecipientType.BCC, InternetAddress.parse(bcc));
                }
                else {
                    message.setRecipient (Message.RecipientType.BCC, new InternetAddress(bcc));
                }
            }

            // Without attachments the message body is the text alone, not a multipart.
            if( filepath == null ){
                String bodyText = sendbody;
                // A null body is replaced by a fixed Japanese greeting, and the multipart branch
                // does the same.
                if( sendbody == null ){
                    bodyText = "こんにちは。\nごきげんよう。\nさようなら。";
                }

                // The text is encoded to ISO-2022-JP bytes here, so the declared content type
                // names that same charset.
                message.setDataHandler(new DataHandler(new ByteArrayDataSource(bodyText.getBytes("ISO-2022-JP"), "text/plain; charset=ISO-2022-JP")));
            }
            else {
                // The text always goes in as the first part, followed by the attachments in path
                // order.
                Multipart multipart = new MimeMultipart();
                //mimeファイルの生成
                MimeBodyPart messageBodyPart = new MimeBodyPart();
                if( sendbody == null ){
                    messageBodyPart.setText("こんにちは。\nごきげんよう。\nさようなら。", "ISO-2022-JP");
                }
                else {
                    messageBodyPart.setText(sendbody, "ISO-2022-JP");
                }

                multipart.addBodyPart(messageBodyPart);

                // The handlers are added to the process-wide default command map, so they persist
                // for every later send. If the default map is not a MailcapCommandMap, the cast
                // fails into the "_3" catch.
                MailcapCommandMap mailcap = (MailcapCommandMap)CommandMap.getDefaultCommandMap();
                mailcap.addMailcap("text/html;; x-java-content-handler=com.sun.mail.handlers.text_html");
                mailcap.addMailcap("text/xml;; x-java-content-handler=com.sun.mail.handlers.text_xml");
                mailcap.addMailcap("text/plain;; x-java-content-handler=com.sun.mail.handlers.text_plain");
                mailcap.addMailcap("multipart/*;; x-java-content-handler=com.sun.mail.handlers.multipart_mixed");
                mailcap.addMailcap("message/rfc822;; x-java-content- handler=com.sun.mail.handlers.message_rfc822");

                int cnt = attachFiles.size();
                for( int ii = 0; ii < cnt; ii++ ){
                    // 添付ファイルのメッセージボディーパートを作成
                    BodyPart messageBodyPart2 = new MimeBodyPart();
                    // アタッチメント
                    try {
                        // Every attachment is labelled application/octet-stream whatever its
                        // extension.
                        ByteArrayDataSource datasource = new ByteArrayDataSource( attachFiles.get( ii ).m_byteArray, "application/octet-stream");
                        messageBodyPart2.setDataHandler(new DataHandler( datasource));

                        MimeUtility.encodeText( attachFiles.get( ii ).m_filename, "iso-2022-jp", "B");
                        // The name is B-encoded in ISO-2022-JP so that a non-ASCII file name can
                        // sit in the header.
                        messageBodyPart2.setFileName( MimeUtility.encodeText(attachFiles.get( ii ).m_filename, "iso-2022-jp", "B"));
                        multipart.addBodyPart(messageBodyPart2);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return (e.toString()+"_2");
                    }
                }
                // Put parts in message
                message.setContent(multipart);
            }

            // Appended just before sending, so an error text containing "_10" shows the message
            // was fully built and the failure came from the transport.
            linestr += "_10";
            Transport.send(message);
            return ("success");
        }
        catch(Throwable e1) {
            return ( e1.toString()+"_3"+linestr);
        }
    }

    /**
     * Carries one attachment's bytes and display name from the loading loop to the multipart
     * building loop.
     */
    public static class DataArrays2{
        public byte[]    m_byteArray = null;
        public String    m_filename;
    }

    /**
     * A read-only DataSource over an in-memory byte array. It is an inner class, so instances need
     * an enclosing GMailSender.
     */
    public class ByteArrayDataSource implements DataSource{
        private String type; // content-type
        private byte[] data; // データ

        public ByteArrayDataSource(byte[] data){
            this.data = data;
        }
        public ByteArrayDataSource(byte[] data, String type){
            this.data = data;
            this.type = type;
        }
        public void setType(String type){
            this.type = type;
        }
        /**
         * With no type set, the content type falls back to application/octet-stream.
         */
        public String getContentType(){
            if (type == null)
                return "application/octet-stream";
            else
                return type;
        }
        /**
         * A fresh stream is built on each call, so the content can be read more than once.
         */
        public InputStream getInputStream()
        {
            return new ByteArrayInputStream(data);
        }
        public String getName(){
            return "ByteArrayDataSource";
        }
        public OutputStream getOutputStream() throws IOException{
            throw new IOException("Not Supported");
        }
    }

}
