/*
 * Builds and sends e-mail through JavaMail from settings held in instance fields. Callers set
 * subject, sender, recipients, server and optional login with the setters, queue attachment paths
 * with attachfile, then call sendMail or sendWithAttachmentWithoutContent. sendMail takes one of
 * three routes: a fixed-account STARTTLS send when the server field equals the host string
 * smtp.gmail.com, an authenticated SMTP connection when a username is set, or an unauthenticated
 * send otherwise. Every route fills the msg field and calls setMailAddr, which turns the recipient
 * string into TO addresses. msg, address and the attachment queue persist between calls, so calls
 * on one object share that state.
 */
package com.galvolor.util;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * java mail套件.
 * 
 *
 */
public class MailTool {
   
    /**
     * Log.
     */
    private static Log log = LogFactory.getLog(MailTool.class);

    /**
     * Subject.
     */
    private String subject = "";
    /**
     * Sender.
     */
    private String from = "";
    /**
     * fromname.
     */
    private String fromname = "差勤電子表單系統";
    /**
     * Receipts.
     */
    private String to = "";
    /**
     * mailserver.
     */
    private String mailserver = "";
    /**
     * props.
     */
    private Properties props = System.getProperties();
    /**
     * Debug Flag.
     */
    private boolean debug = false;
    /**
     * Session.
     */
    private Session mailSession;
    /**
     * MimeMessage.
     */
    private MimeMessage msg;
    /**
     * InternetAddress.
     */
    private InternetAddress[] address = null;
    /**
     * UserName(Usually via Email Account).
     */
    private String username = null;
    /**
     * Password(if not needed,need not to give value to it).
     */
    private String password = null;

    /**
     * Default Constructor for MailTool.
     */
    public MailTool() {
    }

    /**
     * Send mail.
     * 
     * @param content String
     * @return boolean
     */
    public boolean sendMail(String content) {
        // Stays false unless every step of the chosen route completes. Any exception, including
        // the unchecked one sendMailTest throws, is caught below and only printed as a stack
        // trace, so callers learn nothing but the boolean.
        boolean status = false;
        try {
            // 簡易check
            if (StringUtils.trimToNull(to) == null) {
                log.error("JavaMail toAddr is null.");
                return false;
            }
            // Exact string match, so the same host written with other case or spaces falls through
            // to the other two routes. This route ignores the username, password and fromname
            // fields.
            if ("smtp.gmail.com".equals(mailserver)) {
            	return sendMailTest(content);
            } else if (username != null && username.length() > 0) {
            	// 建立 mail session 連線
            	// 有設帳號，密碼要加上驗證
            	System.out.println("util mailTool > send mail with username and password！");
                // props is the JVM's System properties object, so this entry, like those the
                // no-login route puts, stays set process-wide for later sends and for other code.
                props.put("mail.smtp.auth", "true");
                // getDefaultInstance returns the JVM-wide default session. The properties only
                // take effect when the first such call creates it, so later calls get that earlier
                // session.
                mailSession = Session.getDefaultInstance(props, null);
                Transport transport = mailSession.getTransport("smtp");
                // Connects and logs in before the message is built, so a bad server or login fails
                // here before anything else is constructed.
                transport.connect(mailserver, username, password);
                msg = new MimeMessage(mailSession);
                InternetAddress ia = new InternetAddress(from);
                // With no charset argument the display name is encoded with the default MIME
                // charset, whereas the no-login route forces utf-8.
                ia.setPersonal(fromname);
                msg.setFrom(ia);
                // Has to run after msg is created, because it writes the recipients into msg.
                setMailAddr();
                msg.setSubject(subject, "utf-8");
                msg.setSentDate(new Date());
                // 處理內容
                content = "<html>" + content + "</html>";
                msg.setContent(content, "text/html;charset=UTF-8");
                // Sends to the TO list that setMailAddr placed on msg, over the connection opened
                // above, then closes that connection.
                transport.sendMessage(msg, msg.getAllRecipients());
                transport.close();
            } else {
            	// 不登入的部分
            	System.out.println("util mailTool > send mail without username and password！");
                // mail.host names the server for the static Transport.send below, which opens its
                // own connection without logging in.
                props.put("mail.host", mailserver);
                props.put("mail.transport", "smtp");
                // Sets the default MIME charset for the whole JVM, not just for this message.
                System.setProperty("mail.mime.charset", "utf-8");
                // getInstance builds a fresh session on every call, so the props written just
                // above are read each time, unlike the default session the login route uses.
                mailSession = Session.getInstance(props, null);

                mailSession.setDebug(debug);
                InternetAddress ia = new InternetAddress(from);
                ia.setPersonal(fromname, "utf-8");
                // A message left in msg by an earlier call on this object is reused, with its
                // sender, recipients, content, subject and date overwritten. Only the first call
                // creates one.
                if (msg == null) {
                    msg = new MimeMessage(mailSession);
                }
                msg.setFrom(ia);
                setMailAddr();
                // 處理內容
                content = "<html>" + content + "</html>";
                msg.setContent(content, "text/html;charset=UTF-8");
                msg.setSubject(subject, "utf-8");
                msg.setSentDate(new Date());
                Transport.send(msg);
            }

            status = true;
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
        return status;
    }

    /**
     * 取得英文月份名稱.
     * 
     * @param mon
     *            月份(01-12).
     * @return 英文月份.
     */
    public String getMonthEnglishName(String mon) {
        String monthEnglishName = "";
        // Expects a two-digit, zero-padded month: "07" gives "jul", while "7" or "13" match no
        // branch and give the empty string. A null argument throws at this first equals call.
        if (mon.equals("01")) {
            monthEnglishName = "jan";
        } else if (mon.equals("02")) {
            monthEnglishName = "feb";
        } else if (mon.equals("03")) {
            monthEnglishName = "mar";
        } else if (mon.equals("04")) {
            monthEnglishName = "apr";
        } else if (mon.equals("05")) {
            monthEnglishName = "may";
        } else if (mon.equals("06")) {
            monthEnglishName = "jun";
        } else if (mon.equals("07")) {
            monthEnglishName = "jul";
        } else if (mon.equals("08")) {
            monthEnglishName = "aug";
        } else if (mon.equals("09")) {
            monthEnglishName = "sep";
        } else if (mon.equals("10")) {
            monthEnglishName = "oct";
        } else if (mon.equals("11")) {
            monthEnglishName = "nov";
        } else if (mon.equals("12")) {
            monthEnglishName = "dec";
        } else {
            monthEnglishName = "";
        }

        return monthEnglishName;
    }

    /**
     * Send mail wit attachment without content.
     * <p>
     * setSubject(String subject)<br>
     * setTo(String to) TO信件must not null<br>
     * setMailServer(String mailserver)<br>
     * setPassword(String password)<br>
     * setUsername(String username)<br>
     * @throws MessagingException MessagingException.
     * @throws UnsupportedEncodingException UnsupportedEncodingException.
     */
    public void sendWithAttachmentWithoutContent() throws MessagingException, UnsupportedEncodingException {

        // This method always logs in, so username and password must be set; unlike sendMail it has
        // no unauthenticated route.
        props.put("mail.smtp.auth", "true");
        mailSession = Session.getDefaultInstance(props, null);
        Transport transport = mailSession.getTransport("smtp");
        transport.connect(mailserver, username, password);
        msg = new MimeMessage(mailSession);
        InternetAddress ia = new InternetAddress(from);
        ia.setPersonal(fromname);
        msg.setFrom(ia);
        // 判斷TO的
        address = InternetAddress.parse(to, false);
        msg.setRecipients(Message.RecipientType.TO, address);
        // Subject is set without a charset, so non-ASCII text uses the default MIME charset.
        msg.setSubject(subject);
        msg.setSentDate(new Date());
        // 構造Multipart
        Multipart multipart = new MimeMultipart();
        // 加入附件
        Enumeration efile = file.elements();
        // Each queued path becomes one body part. The file is read only when the message is sent,
        // so a path that is gone by then makes the send fail.
        while (efile.hasMoreElements()) {
            MimeBodyPart mbp = new MimeBodyPart();
            String filename = efile.nextElement().toString(); // 選擇出每一個附件名
            FileDataSource fds = new FileDataSource(filename); // 得到資料源
            mbp.setDataHandler(new DataHandler(fds)); // 得到附件，添加到後件檔集
            // fds.getName() is the last path segment, e.g. "/tmp/report.ods" is attached as
            // "report.ods".
            mbp.setFileName(fds.getName());
            multipart.addBodyPart(mbp);
        }
        // Empties the queue before sending, so queued paths never carry into the next message,
        // even when the send below fails.
        file.removeAllElements();
        // The multipart holds only the attachments; no text body part is added.
        msg.setContent(multipart); // 把multupart構造成後件
        transport.sendMessage(msg, msg.getAllRecipients());
        transport.close();
    }

    /**
     * To Send the Mail from Gmail.
     * 
     * @param messageContent messageContent
     * 
     * @return boolean
     */
    public boolean sendMailTest(String messageContent) {
        System.out.println("util mailTool > send mail with gmail");
        boolean status = false;
        // Gmail account used for authentication
        final String usernameTest = "mailer@mail.example";
        final String passwordTest = "CHANGE_ME";

        // Assuming you are sending email from through gmails smtp
        String host = "smtp.gmail.com";

        // SMTP properties
        Properties props = new Properties();
        // Uses its own Properties object, so the shared system properties and the mailserver field
        // play no part. Host and port are fixed, and STARTTLS is enabled on port 587.
        props.put("mail.smtp.host", host);
        props.put("mail.smtp.port", "587");
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.starttls.enable", "true");
        props.put("mail.smtp.ssl.trust", "smtp.gmail.com");

        // Get the Session object.
        Session session = Session.getDefaultInstance(props,
                new Authenticator() {
            // Supplies the fixed account whenever the session needs to authenticate.
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(usernameTest,
                        passwordTest);
            }
        });

        try {
            // Create a default MimeMessage object.
            msg = new MimeMessage(session);

            // Set From: header field of the header.
            msg.setFrom(new InternetAddress(from));

            // 判斷TO的
            setMailAddr();

            // Set Subject: header field
            msg.setSubject(subject, "utf-8");

            // Now set the actual message 中文
            msg.setContent(messageContent, "text/html;charset=UTF-8");

            // Send message
            Transport.send(msg);
            log.info("Done");

            status = true;

            // Returns true only after Transport.send has finished.
            return status;

        } catch (MessagingException e) {
            // Messaging failures are rethrown unchecked; the catch-all in sendMail turns them into
            // a false result.
            throw new RuntimeException(e);
        }
    }

    /**
     * Set Subject.
     * 
     * @param subject
     *            subject.
     */
    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * Set From.
     * 
     * @param from
     *            from.
     */
    public void setFrom(String from) {
        this.from = from;
    }

    /**
     * Set fromname.
     * 
     * @param fromname
     *            fromname.
     */
    public void setFromName(String fromname) {
        this.fromname = fromname;
    }

    /**
     * Set Receip.
     * 
     * @param to
     *            Receip
     */
    public void setTo(String to) {
        this.to = to;
    }

    public String getTo() {
    	return to;
    }
    
    /**
     * Set MailServer.
     * 
     * @param mailserver
     *            MailServer.
     */
    public void setMailServer(String mailserver) {
        this.mailserver = mailserver;
    }

    public String getPassword() {
        return password;
    }

    public String getUsername() {
        return username;
    }
    /**
     * The nameplustitle getter and setter read and write the username field, so they and the
     * username accessors are interchangeable.
     */
    public String getNameplustitle() {
        return username;
    }

    /**
     * Optional.
     * 
     * @param password
     *            Optional.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Optional.
     * 
     * @param username
     *            Optional.
     */
    public void setUsername(String username) {
        this.username = username;
    }
    public void setNameplustitle(String nameplustitle) {
        this.username = nameplustitle;
    }
    /**
     * 附加檔案檔名.
     */
    Vector file = new Vector();

    /**
     * attachfile.
     * @param fname fname.
     */
    public void attachfile(String fname) {
        // Only the path string is queued. The file is opened when sendWithAttachmentWithoutContent
        // builds its message; sendMail never sends queued files.
        file.addElement(fname);
    }

    /**
     * Prepare to send email.
     */
    private void setMailAddr() throws MessagingException {
        String[] to_array = null;
        try {
            // A string containing ",_" is treated as a list that starts with the separator:
            // ",_A,_B" loses its first two characters, becomes "A,_B" and splits into A and B. A
            // list without the leading separator would lose its first two address characters.
            if (to.indexOf(",_") >= 0) {
                to_array = to.substring(2).split(",_");
                for (int i = 0; i < to_array.length; i++) {
                    // Each piece is parsed non-strictly, so one piece may itself hold several
                    // comma-separated addresses. After the loop the address field holds only the
                    // last piece's array.
                    address = InternetAddress.parse(to_array[i], false);
                    if (i == 0) {
                        // The first piece replaces any TO list left on a reused message, and later
                        // pieces are appended to it.
                        msg.setRecipients(Message.RecipientType.TO, address);
                    } else {
                        msg.addRecipients(Message.RecipientType.TO, address);
                    }
                }
            } else {
                // Without the separator the whole string is parsed at once and replaces the TO
                // list.
                address = InternetAddress.parse(to, false);
                msg.setRecipients(Message.RecipientType.TO, address);
            }
        } catch (AddressException e) {
            // Errors go to the caller, so nothing is sent to a partial or earlier recipient list.
            throw e;
        } catch (MessagingException e) {
            throw e;
        } catch (NullPointerException e) {
            throw e;
        }
    }
}
