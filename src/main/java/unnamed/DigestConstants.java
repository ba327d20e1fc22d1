/*
 * Holds two fixed arrays of 32-character hexadecimal strings: eight uppercase entries in
 * digestsFirst and nine lowercase entries in digestsSecond. As interface fields they are
 * implicitly public, static and final, though the array contents themselves stay mutable.
 */
package unnamed;

public interface DigestConstants {

    String digestsFirst[] = {
            "0A1704630FAEB7475AA3DB2B4D9D0842",
            "BECA8ADA87BA027ACBA043AF8A24350D",
            "89F3F8BBBC8A67DBAC7ED85874ED3F9F",
            "08125860F48C7E331C07E8D47C0777F6",
            "9C306C19D60EF6B75731BD6F2E6DCFBE",
            "B78F2F10B9E4EB7E54DCB8E5C06407DC",
            "1EE83DB70FDC7352A44BB64EA300A9C8",
            "F80F6E879B1C6F769403C5C46375B499"};

    String digestsSecond[] = {
            "5be9c68dffdcb4255f299f78438f54a8",
            "bf4689fa40de5498cafa0256907d3c35",
            "b7d0cd5cc5f89a9a5116bae86cb25d6d",
            "4d8cdc4fbc05ab08f96151cdeecd07ba",
            "2a059fd18b32662a96bc21774b40566b",
            "52cd687797cb47cfd231dcc2f82ea9dd",
            "0e19fc9c0a6b7a276362f0319b02edec",
            "1e0a11100620e8cd11d78b98bf0b8739",
            "fcd06586ce9a18abeb0382a08ac700e9"};
}
