/*
 * Runs one pet's life through RequestAPI: avatar upload, add, edit, chip binding, listing and
 * deletion. The uploaded avatar URL is fetched directly to check it is served as JPEG. It is then
 * reused in the edit, so the listed pet must carry exactly that URL.
 */
package cn.org.nordevia.fast.network;

import cn.org.nordevia.fast.model.NewPet;
import cn.org.nordevia.fast.model.Pet;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Pets: avatar upload, add, edit, chip binding, list and delete. */
public class PetRequestTest extends RequestApiTestBase {

    @Test
    public void petIsAddedEditedBoundAndDeleted() throws Exception {
        login("13800000011");
        // A small file under the cache directory; the upload sends the file found at this path.
        File crop = new File(context.getCacheDir(), "crop_20240601120000.jpg");
        try (FileOutputStream out = new FileOutputStream(crop)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 1, 2, 3});
        }
        String avatar = data(cb -> RequestAPI.uploadPathImage(context, crop.getPath(), cb));
        HttpURLConnection served = (HttpURLConnection) new URL(avatar).openConnection();
        assertEquals(200, served.getResponseCode());
        assertEquals("image/jpeg", served.getContentType());

        // The base's addPet picks the first breed in the variety list, which the listing later
        // reports by name.
        String uuid = addPet("旺财");
        NewPet edit = new NewPet();
        edit.setNickName("阿福");
        edit.setAvatar(avatar);
        edit.setBirth("2021-05-01");
        assertEquals(200, call(cb -> RequestAPI.editDog(context, "api/v1/dog/" + uuid, edit, cb)).getCode());
        // The pet uuid goes both into the path and in as an argument, along with the MAC and one
        // more value. The list must then show isBind 1 and this MAC.
        assertEquals(200, call(cb -> RequestAPI.dogBindBle(context, "api/v1/dog/" + uuid + "/bind/", uuid, "C0:FF:EE:00:00:01", "IMM-7", cb)).getCode());

        List<Pet> pets = data(cb -> RequestAPI.getDogList(context, "api/v1/dog/list/", cb));
        assertEquals(1, pets.size());
        Pet pet = pets.get(0);
        assertEquals("阿福", pet.getNickName());
        assertEquals(avatar, pet.getAvatar());
        assertEquals("金毛", pet.getVarietyName());
        assertEquals(1, pet.getIsBind());
        assertEquals("C0:FF:EE:00:00:01", pet.getMacAddr());

        assertEquals(200, call(cb -> RequestAPI.deleteDog(context, "api/v1/dog/" + uuid, cb)).getCode());
        // After the delete, the same list request returns an empty list.
        assertTrue(((List<?>) data(cb -> RequestAPI.getDogList(context, "api/v1/dog/list/", cb))).isEmpty());
    }
}
