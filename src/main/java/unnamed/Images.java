/*
 * Loads the UI images from the /zapper resource folder into public static fields that other code
 * reads directly. Loading runs in the constructor, so the fields stay null until an Images object
 * exists, and each further instance reloads and replaces them. All loads share one try block: the
 * first resource that fails prints its stack trace and stops the sequence, leaving that field and
 * every later one null.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class Images
{
  public static Image connectLogo;
  public static Image kloutSmallIcon;
  public static Image kloutBigIcon;
  public static Image logoTopBackground;
  public static Image mainDottedBackground;
  public static Image checkDetailsButton;
  public static Image earnHistoryButton;
  public static Image redeemNowButton;
  public static Image redeemNowBackground;
  public static Image confirmButton;
  public static Image mobileTextField;
  public static Image defaultProfile;
  public static Image facebookLoginButton;
  public static Image gameOverMessageButton;
  public static Image gameOverTabBackground;
  public static Image verticalSeparator;
  public static Image menuBackground;
  public static Image[] keyImages;
  public static Image keysBackground;

  public Images()
  {
    loadImages();
  }

  private static void loadImages()
  {
    try
    {
      facebookLoginButton = Image.createImage("/zapper/facebook_login_btn.png");
      connectLogo = Image.createImage("/zapper/zapak_connect_logo.png");
      kloutSmallIcon = Image.createImage("/zapper/full_score_Klout_small.png");
      kloutBigIcon = Image.createImage("/zapper/full_score_clout_big.png");
      logoTopBackground = Image.createImage("/zapper/logo_top_bg.png");
      mainDottedBackground = Image.createImage("/zapper/main_doted_bg.png");
      checkDetailsButton = Image.createImage("/zapper/check_all_details_btn.png");
      earnHistoryButton = Image.createImage("/zapper/my_ern_history_btn.png");
      redeemNowButton = Image.createImage("/zapper/redeem_now_btn.png");
      redeemNowBackground = Image.createImage("/zapper/redeem_now_bg_img.png");
      confirmButton = Image.createImage("/zapper/confirm_btn.png");
      mobileTextField = Image.createImage("/zapper/mobile_txt_field.png");
      Image.createImage("/zapper/invite.png");
      gameOverMessageButton = Image.createImage("/zapper/game_over_message_btn.png");
      gameOverTabBackground = Image.createImage("/zapper/game_over_tab_bg.png");
      verticalSeparator = Image.createImage("/zapper/vertical_seprator.png");

      defaultProfile = Image.createImage("/zapper/default_profile.jpg");

      menuBackground = Image.createImage("/zapper/menu_bg.png");

      // Twelve key images, read from /zapper/keys/1.png to 12.png; slot i holds file i + 1, so
      // keyImages[0] is 1.png.
      keyImages = new Image[12];

      for (int i = 0; i < keyImages.length; i++) {
        keyImages[i] = Image.createImage(new StringBuffer().append("/zapper/keys/").append(i + 1).append(".png").toString());
      }

      keysBackground = Image.createImage("/zapper/keys/bg_full_image.png");
    }
    catch (Exception e)
    {
      // Failures are printed, not rethrown, so callers must cope with null images.
      e.printStackTrace();
    }
  }
}
