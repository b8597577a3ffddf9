/*
 * Downloads content from the online Forge for a signed-in user and installs it according to its
 * type. Play Now fetches a SWF into the temp Forge folder and runs it in Flash. Addons are
 * unzipped into the extensions folder, and the extension manager is then refreshed. Games, kits
 * and guides are unzipped into a game folder, with a replace, rename or cancel prompt when that
 * folder already exists. Any other type is fetched together with its dependencies, rebuilt into a
 * ResourcePackage with new IDs and remapped references, and imported into the given game.
 */
package callera.sw.app.forge;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.mutable.Mutable;
import org.apache.commons.lang3.mutable.MutableObject;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import callera.app.comp.dg.MessageDialog;
import callera.app.main.MainWindow;
import callera.core.CoreConfig;
import callera.core.SWC;
import callera.core.api.Choice;
import callera.core.api.fs.LocationProvider;
import callera.core.api.fs.Locations;
import callera.core.api.tasks.Task;
import callera.core.api.tasks.TaskManager;
import callera.core.ext.ExtensionManager;
import callera.core.io.ArchiveHelper;
import callera.core.io.FileHelper;
import callera.core.io.XmlHelper;
import callera.core.lib.CoreResourceTypes;
import callera.core.lib.ProjectManager;
import callera.core.lib.ResourceType;
import callera.core.lib.io.IOHelper;
import callera.core.lib.resource.BucketTypes;
import callera.core.lib.resource.ResourceBucket;
import callera.core.loc.LanguagePack;
import callera.core.util.CollectionHelper;
import callera.core.util.net.DownloadHelper;
import callera.core.util.net.NetHelper;
import callera.sw.app.editors.snippet.designer.SnippetRemappingHelper;
import callera.sw.app.main.SW;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.resource.ResourceImporter;
import callera.sw.core.lib.resource.SWResourceBuckets;
import callera.sw.core.lib.resource.SWResourceTypes;
import callera.sw.core.platform.flash.Flash;
import callera.sw.core.tasks.UpdateLanguageTask;
import callera.sw.core.util.ForgeAddresses;

public class ForgeDownloader
{
    private static final Logger log = Logger.getLogger(ForgeDownloader.class);
    private static final LanguagePack lang = LanguagePack.get();

    /**
     * Shows an error and the sign-in view, then returns false, when the user is not signed in.
     * Both public entry points call this first, so no task is started for a signed-out user.
     */
    private boolean checkCanDownload()
    {
        if(!CoreConfig.SIGNED_IN.get())
        {
            MessageDialog.showErrorDialog(lang.get("forge.signin1"), lang.get("forge.signin2"));
            SW.get().getApp().showSignIn();
            return false;
        }
        return true;
    }

    public void playNow(OnlineResource r)
    {
        if(!checkCanDownload())
            return;

        log.debug("Play Now");

        // The download and launch run inside a task, and every failure is thrown as the task's
        // error rather than returned to the caller.
        TaskManager.runTask("Play Now", task ->
        {
            // The Forge SWF address for this ID gets the authentication suffix appended when the
            // request is built below.
            String toDownload = ForgeAddresses.getForgeSWFURL(r.getID());
            String resourceName = r.getName();
            Mutable<byte[]> responseData = new MutableObject<>();
            task.io.sendHttpRequests(lang.get("share.downloading"), List.of(
                new DownloadHelper.HttpHandler<>(NetHelper.Request.GET(toDownload + UpdateLanguageTask.getAuthenticationSuffix()), resourceName,
                    HttpResponse.BodyHandlers.ofByteArray(), response -> responseData.setValue(response.body()))));
            // The handler stores the body only when a response arrives, so a value that is still
            // null means nothing was received and the task fails with the play-now message.
            if(responseData.getValue() == null)
                throw task.failWithError(lang.get("share.error.playnow.title"), lang.get("share.error.playnow.desc"));
            log.debug("And the name is: " + resourceName + " - play now");
            try
            {
                log.debug("Starting to Play Preview");
                File forgeDir = LocationProvider.DefaultLocations.getFile(Locations.TEMP_FORGE);
                // The SWF is always written under the same name in the temp Forge folder, so each
                // preview overwrites the previous one.
                File loc = new File(forgeDir, "Game.swf");
                FileUtils.writeByteArrayToFile(loc, responseData.getValue());
                Flash.runSWF(loc.getAbsolutePath(), null);
            }
            catch(IOException e)
            {
                throw task.failWithError("Failed to preview Forge resource", "", e);
            }
        });
    }

    public void download(Game game, ForgePage page, OnlineResource r, boolean openAfterDownload)
    {
        if(!checkCanDownload())
            return;

        // The work runs as a task named after the resource, and the resource's type string selects
        // one of two paths: a single zip, or a batch of resource zips.
        TaskManager.runTask("Download " + r.getName(), task ->
        {
            var forgeDir = LocationProvider.DefaultLocations.getFile(Locations.TEMP_FORGE);
            //noinspection ResultOfMethodCallIgnored
            forgeDir.mkdirs();

            switch(r.getType())
            {
                case "addon", "game", "kit", "guide" ->
                {
                    // These four types arrive as one zip, which is saved as <id>.zip in the temp
                    // Forge folder before it is unzipped or installed.
                    byte[] data = doDownload(task, ForgeAddresses.getForgeZipURL(r.getID()), r.getName());
                    File resLoc = new File(forgeDir, r.getID() + ".zip");
                    task.io.writeByteArrayToFile(resLoc, data);

                    if(r.getType().equals("addon"))
                    {
                        // unzip to extensions directory
                        task.io.unzip(resLoc, LocationProvider.DefaultLocations.getFile(Locations.WS_EXTENSIONS));

                        //tell the Extension Manager to add them, wait till done.
                        var manager = SWC.get(ExtensionManager.class);
                        // The class loader is updated before the extensions are loaded, and the
                        // status is saved afterwards, all within one sub-task.
                        task.runSubTask("Refreshing Extensions", extRefreshTask -> {
                            manager.updateExtensionClassLoader(extRefreshTask);
                            manager.loadExtensions(extRefreshTask);
                            manager.saveExtensionStatus();
                        });
                    }
                    else
                    {
                        // Games, kits and guides are installed from the saved zip path under the
                        // resource's name.
                        initDownloadedGame(task, r.getID(), r.getName(), resLoc.getAbsolutePath());
                    }
                }
                default ->
                {
                    // resource download

                    Map<Integer, byte[]> resourceData = new HashMap<>();

                    // The requested ID is appended after its dependencies so that one batch
                    // fetches everything. For example, dependencies {12, 15} and ID 40 give [12,
                    // 15, 40]. Only the request for the root resource carries its name as a label,
                    // and dependency requests get an empty one.
                    int[] allIdsToDownload = ArrayUtils.add(r.getDependencies(), r.getID());
                    List<DownloadHelper.HttpHandler<byte[]>> dependencyHandlers = Arrays.stream(allIdsToDownload).mapToObj(ID ->
                            new DownloadHelper.HttpHandler<>(NetHelper.Request.GET(ForgeAddresses.getForgeZipURL(ID) + UpdateLanguageTask.getAuthenticationSuffix()),
                                    ID == r.getID() ? r.getName() : "", HttpResponse.BodyHandlers.ofByteArray(),
                                response -> resourceData.put(ID, response.body()))).toList();
                    task.io.sendHttpRequests(lang.get("share.downloading"), dependencyHandlers);

                    ResourceImporter.ResourcePackage rp = convertResourcesDownloadToPackage(task, resourceData);
                    // rootResource marks which entry of the package is the resource that was
                    // actually requested, as opposed to its dependencies.
                    rp.rootResource = r.getID();

                    ResourceImporter.importResourceContainer(game, rp, true);
                }
            }
        });
    }

    /**
     * Uses the same single-request pattern as playNow but fails with the generic download message.
     * When it returns, the byte array is never null.
     */
    private byte[] doDownload(Task task, String toDownload, String resourceName)
    {
        Mutable<byte[]> responseData = new MutableObject<>();
        task.io.sendHttpRequests(lang.get("share.downloading"), List.of(
            new DownloadHelper.HttpHandler<>(NetHelper.Request.GET(toDownload + UpdateLanguageTask.getAuthenticationSuffix()), resourceName,
                HttpResponse.BodyHandlers.ofByteArray(), response -> responseData.setValue(response.body()))));
        if(responseData.getValue() == null)
            throw task.failWithError(lang.get("share.error.download.title"), lang.get("share.error.download.desc"));

        return responseData.getValue();
    }

    /**
     * Maps the tag name of a resource's XML element to its type. Sound and music share one type,
     * and an unknown tag gives null, which the caller turns into a task failure.
     */
    private static ResourceType resourceTypeFromTypeString(String type)
    {
        return switch (type)
        {
            case "pack" ->
                    CoreResourceTypes.pack;
            case "sound", "music" ->
                    SWResourceTypes.sound;
            case "font" ->
                    SWResourceTypes.font;
            case "snippet" ->
                    SWResourceTypes.snippet;
            case "actor" ->
                    SWResourceTypes.actortype;
            case "sprite" ->
                    SWResourceTypes.sprite;
            case "tileset" ->
                    SWResourceTypes.tileset;
            case "background" ->
                    SWResourceTypes.background;
            default ->
                null;
        };
    }

    /**
     * Works in two passes. First, each zip is unpacked in memory, its <forgeID>.xml is parsed, and
     * one or more ResourceData entries are added to the package while ID changes are recorded.
     * Second, every recorded change is applied to the metadata and file names of the resource it
     * points to.
     */
    private ResourceImporter.ResourcePackage convertResourcesDownloadToPackage(Task task, Map<Integer, byte[]> resourceData)
    {
        var rp = new ResourceImporter.ResourcePackage();

        // New IDs for extracted sprites and custom blocks start here and are incremented after
        // each use, so two actors in one download get distinct sprite IDs.
        int nextID = CollectionHelper.nextID(resourceData.keySet());

        try
        {
            // Maps each bucket to a map from an old ID to that resource's ID in this package. All
            // three buckets are created up front so that the puts below always have a map to go
            // into.
            ResourceBucket.BucketMap<Map<Integer, Integer>> idMapToForge = new ResourceBucket.BucketMap<>();
            idMapToForge.put(SWResourceBuckets.RESOURCE_IDS, new HashMap<>());
            idMapToForge.put(SWResourceBuckets.SNIPPET_IDS, new HashMap<>());
            idMapToForge.put(BucketTypes.PACKS, new HashMap<>());
            for (var forgeDownload : resourceData.entrySet())
            {
                int forgeID = forgeDownload.getKey();
                byte[] downloadedData = forgeDownload.getValue();

                Map<String, byte[]> files = ArchiveHelper.extractInMemory(new ByteArrayInputStream(downloadedData), ArchiveHelper.ArchiveType.ZIP);
                // The metadata entry is removed from the file map, so it is not imported again as
                // a data file. Each zip is expected to hold <forgeID>.xml.
                var doc = FileHelper.readXMLFromString(new String(files.remove(forgeID + ".xml"), StandardCharsets.UTF_8));

                Element bundleRoot = doc.getDocumentElement();
                // A "root" or "snip-root" wrapper bundles several elements, and its first child is
                // the primary resource. Otherwise the document element is itself the resource.
                Element primaryResourceRoot = switch (bundleRoot.getTagName())
                {
                    case "root", "snip-root" -> XmlHelper.child(bundleRoot, 0);
                    default -> bundleRoot;
                };
                ResourceType typeParsed = resourceTypeFromTypeString(primaryResourceRoot.getTagName());
                if (typeParsed == null)
                {
                    log.error("Can't parse resource type for download: " + primaryResourceRoot.getTagName());
                    throw task.failWithError("Fail to download resource", "");
                }

                // An actor bundle carries its sprite alongside it. The sprite gets a new ID, and
                // the actor's sprite attribute is pointed at that ID.
                if (bundleRoot.getTagName().equals("root") && primaryResourceRoot.getTagName().equals("actor"))
                {
                    Element actorType = primaryResourceRoot;
                    Element sprite = XmlHelper.child(bundleRoot, "sprite");
                    int newSpriteId = nextID++;
                    actorType.setAttribute("sprite", String.valueOf(newSpriteId));
                    sprite.setAttribute("id", String.valueOf(newSpriteId));
                    // Each file name has its first character replaced by the new sprite ID, so
                    // with ID 57 a file "0.png" becomes "57.png". The keys are copied first so the
                    // map can be changed during the loop.
                    for (String file : List.copyOf(files.keySet()))
                    {
                        // Replace forge actor ID with actor ID via sprite ID substitution
                        files.put(newSpriteId + file.substring(1), files.remove(file));
                    }
                    // The actor entry gets no files, and all the images move to the sprite entry.
                    rp.add(new ResourceImporter.ResourceData(forgeID, actorType, Map.of()));
                    rp.add(new ResourceImporter.ResourceData(newSpriteId, sprite, files));
                }
                else if (bundleRoot.getTagName().equals("snip-root") && primaryResourceRoot.getTagName().equals("snippet"))
                {
                    Element snippet = primaryResourceRoot;
                    Element customBlocks = XmlHelper.child(bundleRoot, "custom-blocks");
                    // The snippet icon is shipped as "-1.png" and is renamed to <forgeID>.png so
                    // it matches the snippet's ID.
                    files.put(forgeID + ".png", files.remove("-1.png"));
                    for (Element customBlock: XmlHelper.children(customBlocks))
                    {
                        // Points to the forge resource id packaged with this project
                        customBlock.setAttribute("snippetID", String.valueOf(forgeID));

                        // Each custom block gets a new ID, and old ID → new ID is recorded so that
                        // the second pass can rewrite references and file names.
                        int newCbId = nextID++;
                        idMapToForge.get(SWResourceTypes.customblock.getIdBucket()).put(XmlHelper.readInt(customBlock, "id"), newCbId);
                        rp.add(new ResourceImporter.ResourceData(newCbId, customBlock, Map.of()));
                    }
                    if (snippet.getAttribute("design").equals("true"))
                    {
                        // The design entry has no fixed name, so the first ".design" file is taken
                        // and stored as <forgeID>.design.
                        String designName = files.keySet().stream().filter(name -> name.endsWith(".design")).findFirst().get();
                        files.put(forgeID + ".design", files.remove(designName));

                        // Substitute SnippetID in a design
                        var snippetDoc = task.io.readXMLFromStream(new ByteArrayInputStream(files.get(forgeID + ".design")));
                        int oldSnippetId = SnippetRemappingHelper.getOldSnippetID(snippetDoc, snippetDoc.getDocumentElement());
                        // A result of -1 means the design names no snippet ID, so no mapping is
                        // recorded for it.
                        if (oldSnippetId != -1)
                        {
                            idMapToForge.get(SWResourceTypes.snippet.getIdBucket()).put(oldSnippetId, forgeID);
                        }
                    }
                    rp.add(new ResourceImporter.ResourceData(forgeID, snippet, files));
                }
                else
                {
                    for (String file : List.copyOf(files.keySet()))
                    {
                        // Only names ending in ".png" that contain a dot before the extension and
                        // no "@" are rewritten.
                        if (file.endsWith(".png") && file.substring(0, file.length() - 4).contains(".") && !file.contains("@"))
                        {
                            // replace a scale written in the name (e.g. "icon.1.0.png") with the scale's suffix
                            float scale = Float.parseFloat(file.substring(file.length() - 7, file.length() - 4));
                            String fixed = file.substring(0, file.length() - 7) + Game.Scale.fromValue(scale).getSuffix() + ".png";
                            files.put(fixed, files.remove(file));
                        }
                    }
                    // Every other resource keeps its primary element as metadata, along with all
                    // of its remaining files.
                    rp.add(new ResourceImporter.ResourceData(forgeID, primaryResourceRoot, files));
                }
            }

            // Map ids, bucket by bucket
            for (ResourceBucket bucket: idMapToForge.buckets())
                for (Map.Entry<Integer, Integer> mappingEntry: idMapToForge.get(bucket).entrySet())
            {
                // The key is the old ID and the value is the ID in this package, either a new
                // custom block ID or the snippet's Forge ID. The entry is looked up by that value.
                int originalId = mappingEntry.getKey();
                int forgeId = mappingEntry.getValue();
                ResourceImporter.ResourceData rd = rp.resources.get(forgeId);

                // References inside the metadata are rewritten using every bucket at once, not
                // just the current one.
                IOHelper.remapIds(rd.metadata.getTagName(), rd.metadata, idMapToForge);
                for (String file: List.copyOf(rd.data.keySet()))
                {
                    // Every file is removed and put back, under a new name or the same one.
                    // Snippet designs are parsed, remapped and serialised again first.
                    byte[] data = rd.data.remove(file);
                    if (rd.metadata.getTagName().equals("snippet") && file.endsWith(".design"))
                    {
                        var designDoc = FileHelper.readXMLFromString(new String(data, StandardCharsets.UTF_8));
                        SnippetRemappingHelper.remapSnippetElement(idMapToForge, designDoc, designDoc.getDocumentElement(), false);
                        data = FileHelper.writeXMLToString(designDoc).getBytes(StandardCharsets.UTF_8);
                    }
                    int id = ResourceImporter.getFirstIdInName(file);
                    // Only files whose leading ID equals the old ID are renamed. With old ID 7 and
                    // package ID 40, "7.png" becomes "40.png".
                    if (id == originalId)
                    {
                        String newName = forgeId + file.substring(String.valueOf(originalId).length());
                        rd.data.put(newName, data);
                    }
                    else
                    {
                        // keep the original file name
                        rd.data.put(file, data);
                    }
                }
            }
        }
        catch (IOException ex)
        {
            // Any I/O failure while extracting or parsing a zip ends the whole task, so no partial
            // package is returned.
            throw task.failWithError(lang.get("share.downloading"), "Failed to extract data", ex);
        }
        return rp;
    }

    /**
     * Unzips the downloaded file into the game location derived from the game name. If that
     * location already exists, YES replaces it, NO asks for a new name, and any other answer
     * cancels the task.
     */
    private static void initDownloadedGame(Task task, int forgeID, String gameName, String loc)
    {
        String url = Locations.getGameLocation(gameName);
        File checker = new File(url);

        if (checker.exists())
        {
            Choice result = task.prompt.showYesNoCancelPrompt(
                    lang.getAbbreviated("globals.replace.game", gameName),
                    lang.get("globals.replace.game.i"), lang.get("globals.replace"),
                    lang.get("globals.rename"), lang.get("globals.donothing"));

            if (result == Choice.NO)
            {
                log.debug("Rename");
                // Ask to rename game
                String newName = gameName;
                // The rename dialog repeats until it yields a name whose location does not exist.
                // Cancelling the dialog ends the task.
                while (checker.exists())
                {
                    GameRenameForgeDialog dg = new GameRenameForgeDialog(MainWindow.get(), gameName);
                    if (dg.canceled())
                        throw task.cancellation();
                    newName = dg.getResult();
                    url = Locations.getGameLocation(dg.getResult());
                    checker = new File(url);
                }
                //noinspection ResultOfMethodCallIgnored
                new File(url).mkdirs();
                task.io.unzip(new File(loc), new File(url));
                // A thumbnail is fetched only when a Forge ID is given and its URL exists, and it
                // is saved as logo.png in the game folder.
                if(forgeID != -1 && ForgeUtil.doesURLExist(ForgeAddresses.getForgeThumbnailURL(forgeID)))
                {
                    BufferedImage img = task.io.readImageFromUrl(ForgeAddresses.getForgeThumbnailURL(forgeID));
                    task.io.writePngToFile(img, new File(Locations.getGameLocation(newName) + "logo.png"));
                }
                try
                {
                    // Paths are built by string concatenation, so this relies on the game location
                    // string ending with a separator.
                    var gameXML = new File(url + "game.xml");
                    String gameXMLText = task.io.readFileToString(gameXML);
                    var doc = FileHelper.readXMLFromString(gameXMLText);
                    var root = doc.getDocumentElement();
                    // update game name and unpublish
                    root.setAttribute("name", newName);
                    // The renamed copy gets the new name and has both online identifiers cleared
                    // to -1, as the replace branch below also does.
                    root.setAttribute("gameid", "-1");
                    root.setAttribute("onlineID", "-1");
                    FileHelper.writeXMLToFile(doc, gameXML);
                    SW.get().getApp().getWelcomeCenter().refreshGameList();
                    SW.get().getApp().getWelcomeCenter().refreshKitList();
                }
                catch (IOException e)
                {
                    log.error(e.getMessage(), e);
                    throw task.failWithError(lang.get("share.error.download.title"), lang.get("share.error.download.desc"), e);
                }
            }
            else if (result == Choice.YES)
            {
                log.debug("Replace");
                // Delete existing folder
                task.io.delete(new File(url));

                // Replace game
                task.io.unzip(new File(loc), new File(url));
                // Flag as replaced
                File gameXML = new File(Locations.getGameLocation(gameName) + "game.xml");

                // The replace branch reads and writes game.xml through task.io, keeps the original
                // name, and does not write a thumbnail.
                Document doc = task.io.readXMLFromFile(gameXML);
                Element el = doc.getDocumentElement();
                el.setAttribute("gameid", "-1");
                el.setAttribute("onlineID", "-1");
                task.io.writeXMLToFile(doc, gameXML);
            }
            else
            {
                throw task.cancellation();
            }
            // Reached after both the replace and rename branches, because the cancel branch throws
            // before this point.
            refreshWelcomeCenter();
        }
        else
        {
            task.io.unzip(new File(loc), new File(url));
            if(forgeID != -1 && ForgeUtil.doesURLExist(ForgeAddresses.getForgeThumbnailURL(forgeID)))
            {
                BufferedImage img = task.io.readImageFromUrl(ForgeAddresses.getForgeThumbnailURL(forgeID));
                task.io.writePngToFile(img, new File(Locations.getGameLocation(gameName) + "logo.png"));
            }
            refreshWelcomeCenter();
        }
    }

    /**
     * Posts the refresh to the Swing event thread, and refreshes the welcome center only while no
     * project is open.
     */
    private static void refreshWelcomeCenter()
    {
        SwingUtilities.invokeLater(() ->
        {
            if(ProjectManager.noProjectOpened())
                SW.get().getApp().refreshWelcomeCenter();
        });
    }
}
