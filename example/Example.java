/*
 * Prints how the ENC(...) value in example.properties is produced with AESCoder and
 * SecurityUtil.AES_KEY. It then starts a Spring context from example.xml. The bean named password
 * and SpringPropertiesUtil.getProperty both return the decrypted text.
 */
import com.galvolor.security.AESCoder;
import com.galvolor.security.SecurityUtil;
import com.galvolor.util.SpringPropertiesUtil;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * A password kept as ENC(...) in example.properties reaches a Spring bean and
 * SpringPropertiesUtil.getProperty in plain text.
 */
public class Example {
	public static void main(String[] args) throws Exception {
		// This is how the value in example.properties was made.
		System.out.println("example.password=ENC(" + AESCoder.encrypt("s3cret", SecurityUtil.AES_KEY) + ")");
		try (ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext("example.xml")) {
			// SpringPropertiesUtil has sent System.out to the log from here on.
			System.out.println("the bean received: " + ctx.getBean("password"));
			// Called inside the block, after the context has loaded and resolved its properties.
			System.out.println("getProperty gives: " + SpringPropertiesUtil.getProperty("example.password"));
		}
	}
}
