/*
 * Renders an information hub of CENI announcements from the in-memory mockAnnouncements list, as a
 * list of clickable cards beside or before a detail pane. InfoHubScreen owns a list-detail
 * navigator, and the current destination's content key carries the selected Announcement. Card
 * clicks push that announcement as the Detail destination. The top bar's back arrow pops it before
 * falling back to onBack. AnnouncementDetail draws the title, then each section through
 * AnnouncementSectionView, then the remark; that view picks checkmark or dot bullets and draws
 * each one with BulletRow. Navigator calls are launched in a remembered coroutine scope because
 * click handlers are not composable or suspending contexts.
 */
package com.example.inscriptiononline.ui.info

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.adaptive.ExperimentalMaterial3AdaptiveApi
import androidx.compose.material3.adaptive.layout.ListDetailPaneScaffold
import androidx.compose.material3.adaptive.layout.ListDetailPaneScaffoldRole
import androidx.compose.material3.adaptive.navigation.rememberListDetailPaneScaffoldNavigator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.inscriptiononline.ui.theme.CENIGreen
import com.example.inscriptiononline.ui.theme.CENIRed
import kotlinx.coroutines.launch

// ---------------------------------------------------------------------------
// Mock data
// ---------------------------------------------------------------------------

val mockAnnouncements = listOf(
    Announcement(
        id = 1,
        title = "À propos de l'application",
        sections = listOf(
            AnnouncementSection(
                heading = "1. Demande de pré-inscription rapide (Nouveau !)",
                body = "Préparez votre dossier électoral sans vous déplacer.",
                bullets = listOf(
                    "Saisie intuitive : remplissez vos informations personnelles et votre filiation en quelques instants.",
                    "Scan assisté : profitez de notre caméra intelligente avec guide visuel.",
                    "Guide visuel : l'application affiche un cadre à l'écran pour vous aider à positionner votre CIN (recto puis verso).",
                    "Détection et recadrage automatique : l'algorithme identifie les bords de la carte et recadre l'image automatiquement.",
                    "Objectif : obtenir une image parfaitement lisible pour les agents de la CENI, sans compétence en photographie requise.",
                    "Validation sécurisée : un récapitulatif complet vous permet de vérifier vos données avant l'envoi définitif à la CENI.",
                ),
            ),
            AnnouncementSection(
                heading = "2. Ce dont vous aurez besoin",
                bullets = listOf(
                    "Un numéro de téléphone valide",
                    "Une adresse e-mail valide",
                    "Une photo de votre CIN (recto)",
                    "Une photo de votre CIN (verso)",
                ),
            ),
            AnnouncementSection(
                body = "Une fois votre dossier envoyé, vous recevrez un récépissé récapitulant vos informations.",
            ),
        ),
        remark = "Remarque : Cette application ne vous inscrit pas directement sur la liste électorale. Les données que vous soumettez passent par plusieurs étapes de vérification et de validation, " +
            "notamment au niveau du Fokontany, afin de vérifier que vous êtes effectivement domicilié(e) dans la circonscription correspondant à votre demande. Ce n'est qu'après ces contrôles que votre " +
            "inscription pourra être validée et intégrée définitivement à la liste électorale.",
        isElectionDate = false,
    ),
)

// ---------------------------------------------------------------------------
// Screen
// ---------------------------------------------------------------------------

/**
 * Two-pane Information Hub.
 * Uses [ListDetailPaneScaffold] — two columns on large screens, back-stack navigation on compact.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalMaterial3AdaptiveApi::class)
@Composable
fun InfoHubScreen(onBack: () -> Unit) {
    // The navigator is typed on Announcement, so the chosen item itself travels as the
    // destination's contentKey and the detail pane reads it back from currentDestination instead
    // of from separate remembered state.
    val navigator = rememberListDetailPaneScaffoldNavigator<Announcement>()
    // Scope is tied to this composable's lifetime and used to launch navigateTo and navigateBack
    // from click callbacks.
    val scope = rememberCoroutineScope()

    // The Scaffold's inner padding is passed to ListDetailPaneScaffold's modifier below, so the
    // panes start beneath the green top bar instead of under it.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Annonces CENI") },
                navigationIcon = {
                    IconButton(onClick = {
                        if (navigator.canNavigateBack()) {
                            // Back first pops the detail destination inside the pane scaffold, for
                            // example on a compact screen showing only the detail. Only when
                            // nothing is left to pop does it leave the screen through onBack.
                            scope.launch { navigator.navigateBack() }
                        } else onBack()
                    }) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Retour") }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = CENIGreen,
                    titleContentColor = Color.White,
                    navigationIconContentColor = Color.White,
                ),
            )
        },
    ) { padding ->
        ListDetailPaneScaffold(
            directive = navigator.scaffoldDirective,
            value = navigator.scaffoldValue,
            listPane = {
                // ---- List pane ----
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // Each announcement becomes a card whose click navigates to the Detail role
                    // with that announcement as the content key; selecting another card replaces
                    // what the detail pane shows.
                    items(mockAnnouncements) { item ->
                        AnnouncementCard(
                            announcement = item,
                            onClick = {
                                scope.launch { navigator.navigateTo(ListDetailPaneScaffoldRole.Detail, item) }
                            },
                        )
                    }
                }
            },
            detailPane = {
                // ---- Detail pane with rich "Summary block" ----
                val selected = navigator.currentDestination?.contentKey
                if (selected != null) {
                    // The same Announcement object passed to navigateTo arrives here, so the
                    // detail shows exactly the clicked card's data.
                    AnnouncementDetail(announcement = selected)
                } else {
                    // Shown while no destination carries an announcement, such as on first entry
                    // when a wide layout displays the detail pane next to the list.
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Text("Sélectionnez une annonce pour voir les détails")
                    }
                }
            },
            modifier = Modifier.padding(padding),
        )
    }
}

// ---------------------------------------------------------------------------
// Card in list pane
// ---------------------------------------------------------------------------

@Composable
fun AnnouncementCard(announcement: Announcement, onClick: () -> Unit) {
    // Preview is the body of the first section whose body is non-null and non-blank. For the
    // sample announcement that is the first section's sentence. With no such section, preview is
    // null and no preview line is drawn.
    val preview = announcement.sections.firstOrNull { !it.body.isNullOrBlank() }?.body
    // Election-date announcements get CENIRed at 10% alpha as background; all others use
    // surfaceVariant, so the two kinds stand apart in the list.
    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = if (announcement.isElectionDate)
                CENIRed.copy(alpha = 0.10f)
            else
                MaterialTheme.colorScheme.surfaceVariant,
        ),
    ) {
        Row(
            modifier = Modifier
                .padding(16.dp)
                .fillMaxWidth(),
            verticalAlignment = Alignment.Top,
        ) {
            // Decorative icon with no content description because the title text beside it carries
            // the meaning; its tint follows the same red/green election-date rule as the card.
            Icon(
                Icons.Default.Info,
                contentDescription = null,
                modifier = Modifier.size(32.dp),
                tint = if (announcement.isElectionDate) CENIRed else CENIGreen,
            )
            Spacer(Modifier.width(16.dp))
            Column {
                Text(announcement.title, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                // The spacer is skipped together with the preview, so cards without a body keep
                // only the title; maxLines = 2 cuts longer previews to two lines.
                if (!preview.isNullOrBlank()) {
                    Spacer(Modifier.height(4.dp))
                    Text(preview, color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 2,
                        style = MaterialTheme.typography.bodyMedium)
                }
            }
        }
    }
}

// ---------------------------------------------------------------------------
// Micro-Summary Block — what the detail pane renders
// ---------------------------------------------------------------------------

@Composable
fun AnnouncementDetail(announcement: Announcement) {
    // Remembered scroll state keeps the position across recompositions; the sample announcement,
    // with ten bullets and a long remark, is taller than a phone screen.
    val scrollState = rememberScrollState()
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp)
            .verticalScroll(scrollState),
    ) {
        // Title
        Text(
            announcement.title,
            style = MaterialTheme.typography.headlineMedium,
            fontWeight = FontWeight.Bold,
            color = if (announcement.isElectionDate) CENIRed else CENIGreen,
        )
        // The divider with 16dp vertical padding separates the coloured title from the section
        // content.
        HorizontalDivider(modifier = Modifier.padding(vertical = 16.dp))

        // Body
        announcement.sections.forEach { section ->
            AnnouncementSectionView(section)
            // A 20dp spacer follows every section, including the last, so the remark card always
            // sits 20dp below the final section.
            Spacer(Modifier.height(20.dp))
        }

        // Remark
        if (announcement.remark.isNotEmpty()) {
            // Drawn only for a non-empty remark; an empty string removes the whole card rather
            // than showing an empty tinted box.
            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(
                    containerColor = CENIRed.copy(alpha = 0.08f),
                ),
            ) {
                // Line height is 1.3 times bodyMedium's, computed on the TextUnit; with a 20sp
                // theme line height that gives 26sp, loosening the long bold remark.
                Text(
                    announcement.remark,
                    modifier = Modifier.padding(16.dp),
                    color = CENIRed,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.bodyMedium,
                    lineHeight = MaterialTheme.typography.bodyMedium.lineHeight * 1.3,
                )
            }
        }

    }
}

/**
 * Each of heading, body and bullets is optional and drawn independently in that order. The
 * sample's third section has only a body, so it renders as a single paragraph. A section is a
 * checklist when its heading contains "besoin" in any case. A null heading yields false through
 * the == true comparison, so sample section 2 gets checkmarks and section 1 gets plain dots.
 */
@Composable
fun AnnouncementSectionView(section: AnnouncementSection) {
    // Determine if this is a "What you need" style section vs regular sections
    val isChecklist = section.heading?.contains("besoin", ignoreCase = true) == true

    Column {
        // Heading is green, bold and followed by 8dp, so body or bullets start just below it.
        section.heading?.let { heading ->
            Text(
                heading,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
                color = CENIGreen,
                modifier = Modifier.padding(bottom = 8.dp),
            )
        }
        // Body line height is 1.2 times bodyLarge's, the same factor BulletRow uses, so paragraphs
        // and bullet text share spacing.
        section.body?.let { body ->
            Text(
                body,
                style = MaterialTheme.typography.bodyLarge,
                modifier = Modifier.padding(bottom = 8.dp),
                lineHeight = MaterialTheme.typography.bodyLarge.lineHeight * 1.2,
            )
        }
        // Sections with an empty bullet list skip both layouts entirely, so no empty card appears.
        if (section.bullets.isNotEmpty()) {
            // Checklist bullets go inside a CENIGreen card at 8% alpha, making the list of
            // required items visually a box.
            if (isChecklist) {
                // Checklist with checkmarks
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    colors = CardDefaults.cardColors(
                        containerColor = CENIGreen.copy(alpha = 0.08f),
                    ),
                ) {
                    Column(modifier = Modifier.padding(16.dp)) {
                        // Each checklist row passes a CheckCircle icon, which switches BulletRow
                        // to its icon branch.
                        section.bullets.forEach { bullet ->
                            BulletRow(bullet, icon = Icons.Default.CheckCircle, tint = CENIGreen)
                        }
                    }
                }
            } else {
                // Regular bullet list
                Column {
                    // Plain bullets use BulletRow's defaults, a null icon and CENIGreen, so each
                    // row starts with a bold green dot.
                    section.bullets.forEach { bullet ->
                        BulletRow(bullet)
                    }
                }
            }
        }
    }
}

/**
 * Draws one bullet line: with an icon it shows an 18dp icon padded 3dp from the top to line up
 * with the first text line; without one it draws a bold dot character offset 2dp.
 */
@Composable
fun BulletRow(
    text: String,
    icon: ImageVector? = null,
    tint: Color = CENIGreen,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        verticalAlignment = Alignment.Top,
    ) {
        if (icon != null) {
            Icon(
                icon,
                contentDescription = null,
                modifier = Modifier
                    .size(18.dp)
                    .padding(top = 3.dp),
                tint = tint,
            )
        } else {
            Text(
                "•",
                modifier = Modifier.padding(top = 2.dp, end = 8.dp),
                color = tint,
                fontWeight = FontWeight.Bold,
            )
        }
        // This spacer applies in both branches. Dot rows get 16dp between marker and text (8dp end
        // padding plus 8dp), while icon rows get 8dp.
        Spacer(Modifier.width(8.dp))
        // The text takes the remaining row width and wraps onto further lines; Alignment.Top keeps
        // the marker beside the first line.
        Text(text, style = MaterialTheme.typography.bodyLarge, lineHeight = MaterialTheme.typography.bodyLarge.lineHeight * 1.2)
    }
}
