/*
 * Holds the app's shared Compose widgets, whose colours are set directly from AnamayaColors.
 * Buttons append fillMaxWidth to the modifier the caller passes, so they stretch across their
 * parent. Clickable widgets clip to their shape before clickable, so touch ripples follow the
 * rounded outline. The single logo drawable is reused in several places, with a tint chosen to
 * suit each background.
 */
package net.dravonor.maya.traveler.ui.shared

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.dravonor.maya.traveler.R
import net.dravonor.maya.traveler.model.BookingSummary
import net.dravonor.maya.traveler.ui.theme.AnamayaColors

/**
 * Draws the logo mark tinted white and fitted into a 28 by 16 dp box.
 */
private val chatLogoIcon: @Composable (() -> Unit) = @Composable {
    Image(
        painter = painterResource(R.drawable.anamaya_logo_mark),
        contentDescription = "Chat",
        modifier = Modifier.size(28.dp, 16.dp),
        colorFilter = ColorFilter.tint(AnamayaColors.white),
        contentScale = ContentScale.Fit,
    )
}

/**
 * Every measurement scales with size, given in dp. With the default 56, the tile's corner is
 * 15.68dp and the logo is 40.32 by 23.52dp. With 36 they become 10.08dp and 25.92 by 15.12dp. The
 * unboxed form sets only the height (45%), so ContentScale.Fit takes the width from the drawable's
 * aspect ratio, and no tint is applied.
 */
@Composable
fun AnamayaLogoMark(size: Int = 56, boxed: Boolean = true) {
  if (boxed) {
    Box(
      modifier =
        Modifier.size(size.dp)
          .clip(RoundedCornerShape((size * 0.28f).dp))
          .background(AnamayaColors.ink),
      contentAlignment = Alignment.Center,
    ) {
      Image(
        painter = painterResource(R.drawable.anamaya_logo_mark),
        contentDescription = "ANAMAYA.AI",
        modifier = Modifier.size(width = (size * 0.72f).dp, height = (size * 0.42f).dp),
        contentScale = ContentScale.Fit,
        colorFilter = ColorFilter.tint(AnamayaColors.cream),
      )
    }
  } else {
    Image(
      painter = painterResource(R.drawable.anamaya_logo_mark),
      contentDescription = "ANAMAYA.AI",
      modifier = Modifier.height((size * 0.45f).dp),
      contentScale = ContentScale.Fit,
    )
  }
}

@Composable
fun StatusBadge(text: String, tone: BadgeTone = BadgeTone.Gold) {
  // Both when expressions must cover every BadgeTone, so adding a tone means adding a branch to
  // each one or the file will not compile.
  val background =
    when (tone) {
      BadgeTone.Gold -> AnamayaColors.goldSoft
      BadgeTone.Teal -> AnamayaColors.tealSoft
      // Muted and Success use translucent copies, so the badge lightly tints whatever it is drawn
      // on.
      BadgeTone.Muted -> Color.Black.copy(alpha = 0.06f)
      BadgeTone.Success -> AnamayaColors.success.copy(alpha = 0.12f)
    }
  val ink =
    when (tone) {
      BadgeTone.Gold -> AnamayaColors.ink
      BadgeTone.Teal -> AnamayaColors.teal
      BadgeTone.Muted -> AnamayaColors.inkSoft
      BadgeTone.Success -> AnamayaColors.success
    }
  Text(
    text = text,
    modifier =
      Modifier.clip(RoundedCornerShape(6.dp))
        .background(background)
        .padding(horizontal = 8.dp, vertical = 4.dp),
    color = ink,
    fontSize = 11.sp,
    fontWeight = FontWeight.SemiBold,
  )
}

@Composable
fun PrimaryButton(
  text: String,
  dark: Boolean = true,
  enabled: Boolean = true,
  modifier: Modifier = Modifier,
  onClick: () -> Unit,
) {
  // Only the container and content colours are overridden, so when enabled is false the Button
  // ignores clicks and uses ButtonDefaults' disabled colours. The dark flag switches the container
  // between ink and teal.
  Button(
    onClick = onClick,
    enabled = enabled,
    shape = RoundedCornerShape(16.dp),
    colors =
      ButtonDefaults.buttonColors(
        containerColor = if (dark) AnamayaColors.ink else AnamayaColors.teal,
        contentColor = AnamayaColors.white,
      ),
    modifier = modifier.fillMaxWidth(),
  ) {
    Text(text = text, modifier = Modifier.padding(vertical = 6.dp), fontWeight = FontWeight.SemiBold)
  }
}

@Composable
fun SecondaryButton(text: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
  // The outline keeps OutlinedButton's default border, and only the text colour is forced to ink.
  OutlinedButton(
    onClick = onClick,
    shape = RoundedCornerShape(16.dp),
    colors = ButtonDefaults.outlinedButtonColors(contentColor = AnamayaColors.ink),
    modifier = modifier.fillMaxWidth(),
  ) {
    Text(text = text, modifier = Modifier.padding(vertical = 4.dp), fontWeight = FontWeight.Medium)
  }
}

@Composable
fun SelectionChip(title: String, selected: Boolean = false, onClick: () -> Unit) {
  val background = if (selected) AnamayaColors.teal else AnamayaColors.white
  // RoundedCornerShape(50) means 50 percent corners, which gives a pill. The border is added only
  // when the chip is unselected, so a selected chip is a solid teal pill with white text.
  Text(
    text = title,
    modifier =
      Modifier.clip(RoundedCornerShape(50))
        .background(background)
        .then(if (selected) Modifier else Modifier.border(1.dp, AnamayaColors.line, RoundedCornerShape(50)))
        .clickable(onClick = onClick)
        .padding(horizontal = 14.dp, vertical = 10.dp),
    color = if (selected) AnamayaColors.white else AnamayaColors.ink,
    fontSize = 14.sp,
    fontWeight = FontWeight.Medium,
  )
}

@Composable
fun ChatFab(onClick: () -> Unit) {
  // The icon's contentDescription gives the button its spoken label for accessibility.
  FloatingActionButton(
    onClick = onClick,
    shape = CircleShape,
    containerColor = AnamayaColors.ink,
    contentColor = AnamayaColors.white,
  ) {
    Icon(Icons.AutoMirrored.Filled.Chat, contentDescription = "AI Chat")
  }
}

/** The e-ticket of one booking, shown by the Trips tab and the chat. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EticketSheet(t: BookingSummary, onDismiss: () -> Unit) {
    // Swiping the sheet down or tapping outside it calls onDismiss, and the Close button calls the
    // same lambda, so the caller handles both the same way.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(),
    ) {
        Column(Modifier.padding(24.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text("E-ticket", fontWeight = FontWeight.Bold, fontSize = 20.sp)
            Text(t.destination, fontSize = 28.sp, fontWeight = FontWeight.Bold)
            Text(t.travelerName)
            Text(t.flightLabel)
            Text(t.hotelLabel)
            // When eticketCode is null, the padded white box is still drawn, just with no text in
            // it.
            Text(
                t.eticketCode.orEmpty(),
                fontWeight = FontWeight.Bold,
                modifier = Modifier
                    .fillMaxWidth()
                    .background(AnamayaColors.white, RoundedCornerShape(12.dp))
                    .padding(16.dp),
            )
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(120.dp)
                    .background(AnamayaColors.ink.copy(alpha = 0.08f), RoundedCornerShape(12.dp)),
                contentAlignment = Alignment.Center,
            ) {
                Text("Boarding QR", color = AnamayaColors.muted)
            }
            SecondaryButton("Close", onClick = onDismiss)
            Spacer(Modifier.height(24.dp))
        }
    }
}

@Composable
fun RowItem(label: String, value: String) {
    // The label takes all the spare width, which pushes the value to the right edge at its natural
    // width; a long label wraps instead of squeezing the value.
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Text(label, modifier = Modifier.weight(1f), color = AnamayaColors.muted)
        Text(value, fontWeight = FontWeight.Medium)
    }
}
