package seltevo.billing.server.util.captcha;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/*
 * Stand-in for the billing server's captcha: a PNG image of a random text, which is kept in the
 * session (attribute "captcha") until it is checked once.
 */
public class Captcha {
    private static final String CHARS = "23456789ABCDEFGHJKLMNPRSTUVWXYZ";
    private static final SecureRandom random = new SecureRandom();

    /** Writes a new image to the response; the last argument is not used here. */
    public static void captcha(HttpServletRequest request, HttpServletResponse response, HttpSession session,
            boolean arg4) {
        System.setProperty("java.awt.headless", "true");
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 5; i++)
            text.append(CHARS.charAt(random.nextInt(CHARS.length())));
        session.setAttribute("captcha", text.toString());

        BufferedImage image = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 120, 40);
        for (int i = 0; i < 8; i++) {
            g.setColor(new Color(random.nextInt(200), random.nextInt(200), random.nextInt(200)));
            g.drawLine(random.nextInt(120), random.nextInt(40), random.nextInt(120), random.nextInt(40));
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 24));
        for (int i = 0; i < text.length(); i++) {
            g.setColor(new Color(random.nextInt(150), random.nextInt(150), random.nextInt(150)));
            g.drawString(String.valueOf(text.charAt(i)), 8 + i * 22, 28 + random.nextInt(7) - 3);
        }
        g.dispose();

        response.setContentType("image/png");
        response.setHeader("Cache-Control", "no-store");
        try (OutputStream out = response.getOutputStream()) {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** True when the text is the session's captcha, in any case; the captcha is used up. */
    public static boolean validate(String text, HttpSession session) {
        Object expected = session.getAttribute("captcha");
        session.removeAttribute("captcha");
        return expected != null && text != null && expected.toString().equalsIgnoreCase(text.trim());
    }
}
